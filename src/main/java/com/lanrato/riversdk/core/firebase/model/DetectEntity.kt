/*
 * Holds one detection record as five string fields. Gson reads and writes hasNativeGuide under the
 * JSON key has_native_guide, and Serializable lets the record be passed through Java
 * serialization.
 */
package com.lanrato.riversdk.core.firebase.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class DetectEntity(
        var type: String,
        var name: String,
        var result: String,
        var content: String,
        @SerializedName("has_native_guide")
        var hasNativeGuide: String
) : Serializable {
    /**
     * Replaces the generated data-class text with a brace-wrapped form that puts every field value
     * in single quotes.
     */
    override fun toString(): String {
        return "DetectEntity{" +
                "type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", result='" + result + '\'' +
                ", content='" + content + '\'' +
                ", hasNativeGuide='" + hasNativeGuide + '\'' +
                '}'
    }
}
