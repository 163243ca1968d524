package com.lanrato.riversdk.connection

import com.lanrato.riversdk.diagnosis.DiagnosisHandler
import com.lanrato.riversdk.http.HttpLogCollector

/**
 * Diagnosis step that logs an HTTP request to the available host (the HTTP collector).
 */
class ConnectionLogger : DiagnosisHandler by HttpLogCollector()
