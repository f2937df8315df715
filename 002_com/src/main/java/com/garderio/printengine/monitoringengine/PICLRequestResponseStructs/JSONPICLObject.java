/*
 * Carries one PICL message as a Jackson-mapped bean: two flags for fetching or subscribing to
 * every property, plus lists of get, set and subscribe requests and of get responses. Each JSON
 * key is bound twice, on the public field and on its accessor, under the same name, and Jackson
 * merges the two into one property. Unknown keys are dropped when reading. NON_DEFAULT on every
 * member keeps false flags and null or empty lists out of the written JSON, so a message carries
 * only the parts a caller has filled in. Every field starts null or false until set.
 */
package com.garderio.printengine.monitoringengine.PICLRequestResponseStructs;

import com.garderio.printengine.common.JsonDataContractBase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * JSON with keys not modelled here still deserializes, but those keys are lost if the object is
 * written back out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JSONPICLObject extends JsonDataContractBase<JSONPICLObject> {

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("GetAllProperties")
    public boolean GetAllProperties;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetRequests")
    public ArrayList<PropertyGetRequest> PropertyGetRequests;

    /**
     * Set requests use their own element type, which carries a value. Subscribe requests below
     * reuse PropertyGetRequest, so a subscription is described with the same fields as a one-off
     * read.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySetRequests")
    public ArrayList<PropertySetRequest> PropertySetRequests;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySubscribeRequests")
    public ArrayList<PropertyGetRequest> PropertySubscribeRequests;

    /**
     * Responses sit on the same type as requests, and nothing here stops one object from carrying
     * both.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetResponses")
    public ArrayList<PropertyGetResponse> PropertyGetResponses;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("SubscribeAllCurrentAndNewProperties")
    public boolean SubscribeAllCurrentAndNewProperties;

    /**
     * The accessors use the same name and inclusion rule as their fields so that Jackson sees one
     * consistently configured property. Renaming only one side would split it into two JSON keys.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("GetAllProperties")
    public boolean isGetAllProperties() {
        return GetAllProperties;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("GetAllProperties")
    public void setGetAllProperties (boolean getAllProperties) {
        this.GetAllProperties = getAllProperties;
    }

    /**
     * Getters hand out the stored list itself, so a caller's changes to it show up in this object
     * and in what it later serializes.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetRequests")
    public ArrayList<PropertyGetRequest> getPropertyGetRequests () {
        return this.PropertyGetRequests;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetRequests")
    public void setPropertyGetRequests (ArrayList<PropertyGetRequest> propertyGetRequests) {
        this.PropertyGetRequests = propertyGetRequests;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySetRequests")
    public ArrayList<PropertySetRequest> getPropertySetRequests () {
        return this.PropertySetRequests;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySetRequests")
    public void setPropertySetRequests (ArrayList<PropertySetRequest> propertySetRequests) {
        this.PropertySetRequests = propertySetRequests;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySubscribeRequests")
    public ArrayList<PropertyGetRequest> getPropertySubscribeRequests () {
        return this.PropertySubscribeRequests;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertySubscribeRequests")
    public void setPropertySubscribeRequests (ArrayList<PropertyGetRequest> propertySubscribeRequests) {
        this.PropertySubscribeRequests = propertySubscribeRequests;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetResponses")
    public ArrayList<PropertyGetResponse> getPropertyGetResponses () {
        return this.PropertyGetResponses;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("PropertyGetResponses")
    public void setPropertyGetResponses (ArrayList<PropertyGetResponse> propertyGetResponses) {
        this.PropertyGetResponses = propertyGetResponses;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("SubscribeAllCurrentAndNewProperties")
    public boolean isSubscribeAllCurrentAndNewProperties () {
        return this.SubscribeAllCurrentAndNewProperties;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty("SubscribeAllCurrentAndNewProperties")
    public void setSubscribeAllCurrentAndNewProperties (boolean subscribeAllCurrentAndNewProperties) {
        this.SubscribeAllCurrentAndNewProperties = subscribeAllCurrentAndNewProperties;
    }
}
