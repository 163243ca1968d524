/*
 * Holds one route's description: type, path, group, name and a parameter type map, plus either a
 * runtime destination class or a javax.lang.model Element. The annotation-based constructors copy
 * name, path and group from a RiverRoute, and the Element variant takes the annotated element
 * instead of a Class. Most setters return this so calls can be chained.
 */
package com.lanrato.riversdk.router.info;

import com.lanrato.riversdk.router.annotation.RiverRoute;
import com.lanrato.riversdk.router.annotation.model.RouteType;

import java.util.Map;

import javax.lang.model.element.Element;

/**
 * Route information model; holds the information read from a route annotation.
 *
 */
public class RouteInfo {

    /**
     *   Route type
     */
    private RouteType type;

    /**
     *   Annotated element
     */
    private Element rawType;

    /**
     *   Target class
     */
    private Class<?> destination;

    /**
     *   Route address
     */
    private String path;

    /**
     *   Route group
     */
    private String group;

    /**
     *   Route name
     */
    private String name;

    /**
     *   Parameter names mapped to their types
     */
    private Map<String, Integer> paramsType;


    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public RouteInfo() {
    }

    public static RouteInfo create(RouteType type, Class<?> destination, String path, String group) {
        // Route name, element and parameter types stay null here.
        return new RouteInfo(type, null, destination, null, path, group, null);
    }

    public String getGroup() {
        return group;
    }

    public RouteInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public Map<String, Integer> getParamsType() {
        return paramsType;
    }

    public String getPath() {
        return path;
    }

    public Element getRawType() {
        return rawType;
    }

    public RouteType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "RouteInfo{" +
                "type=" + type +
                ", rawType=" + rawType +
                ", destination=" + destination +
                ", path='" + path + '\'' +
                ", group='" + group + '\'' +
                ", paramsType=" + paramsType +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Reads name, path and group from the annotation once; later setter calls change only this
     * object.
     */
    public RouteInfo(RiverRoute route, Class<?> destination, RouteType type) {
        this(type, null, destination, route.name(), route.path(), route.group(), null);
    }
    /**
     * Stores the given map reference itself, so later changes to the caller's map show through
     * getParamsType.
     */
    public static RouteInfo createWithParams(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        return new RouteInfo(type, null, destination, null, path, group, paramsType);
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a setter chain.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     *   Stores the annotation information in a route info object
     *
     *    @param route      annotation
     *    @param rawType    annotated element
     *    @param type       route type
     *    @param paramsType parameter types
     */
    public RouteInfo(RiverRoute route, Element rawType, RouteType type, Map<String, Integer> paramsType) {
        // destination stays null here, while the Class-based constructor leaves rawType null; code
        // reading a RouteInfo must check which of the two is set.
        this(type, rawType, null, route.name(), route.path(), route.group(), paramsType);
    }

    public RouteInfo setParamsType(Map<String, Integer> paramsType) {
        this.paramsType = paramsType;
        return this;
    }

    /**
     * Every other constructor and factory delegates here; fields are assigned as given, with no
     * null checks.
     */
    public RouteInfo(RouteType type, Element rawType, Class<?> destination, String name, String path, String group, Map<String, Integer> paramsType) {
        this.type = type;
        this.name = name;
        this.destination = destination;
        this.rawType = rawType;
        this.path = path;
        this.group = group;
        this.paramsType = paramsType;
    }

    public RouteInfo setRawType(Element rawType) {
        this.rawType = rawType;
        return this;
    }

    public RouteInfo setType(RouteType type) {
        this.type = type;
        return this;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public RouteInfo setDestination(Class<?> destination) {
        this.destination = destination;
        return this;
    }

    public RouteInfo setGroup(String group) {
        this.group = group;
        return this;
    }
}
