/*
 * Defines a fixed set of NAFTA producer codes, each pairing a description with a short code, and
 * builds lookup maps and transformers between the two. Each constant adds itself to the shared
 * values list as it is constructed, and the static transformers are then built from that list.
 */
package com.selsavio.orders;

import com.selsavio.util.DBString;
import com.selsavio.util.Option;
import com.selsavio.util.OptionList;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;
import org.apache.commons.collections.map.DefaultedMap;

public class NaftaProducerInfoCode extends Option {
     /**
      * Static fields initialise in declaration order, so this list must exist before the constants
      * below add themselves to it.
      */
     public static OptionList values = new OptionList();
    
    public static final NaftaProducerInfoCode
    YES    = new NaftaProducerInfoCode("Shipper is the producer of the good", "Yes"),
    NO_1   = new NaftaProducerInfoCode("Good qualifies as an originating good", "No[1]"),
    NO_2   = new NaftaProducerInfoCode("Producer\u2019s written representation that the good qualifies as an originating good", "No[2]"),
    NO_3   = new NaftaProducerInfoCode("Completed and signed Certificate for the good voluntarily provided to the exporter by the producer", "No[3]")
    ;
    
    NaftaProducerInfoCode(String description, String code) {
        super(description, code);
        values.add(this);
    }
    
    public static Map getDescriptionsToCodesAsDBString() {
        Map<String, DBString> descriptionsToCodesMap = new HashMap<String, DBString>();
        
        for (Option o : values)
            descriptionsToCodesMap.put(o.description, new DBString(o.code));
        
        // A lookup of an unknown description returns one shared empty DBString instead of null.
        return DefaultedMap.decorate(descriptionsToCodesMap, new DBString());
    }
    
    public static Map getDBStringCodesToDescriptions() {
        // Inverting makes the DBString codes the keys, so lookups rely on DBString equality; the
        // inverted map has no default, so an unknown code gives null.
        return MapUtils.invertMap(getDescriptionsToCodesAsDBString());
    }
    
    /**
     * Declared after the constants, so values is already full when this map is built.
     */
    public static Transformer codeFromDescriptionString =
        TransformerUtils.mapTransformer(getDescriptionsToCodesAsDBString());
    
    public static Transformer descriptionFromCodeString =
        TransformerUtils.mapTransformer(getDBStringCodesToDescriptions());
}
