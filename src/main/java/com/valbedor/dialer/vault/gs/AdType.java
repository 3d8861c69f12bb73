/*
 * Holds the parsed form of a JSON reply listing ad types under "adstypedata" alongside "success"
 * and "count". Gson binds TypeID, TypeName and TypeOrder by their SerializedName keys, and all of
 * them stay the strings received.
 */
package com.valbedor.dialer.vault.gs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdType {

    /**
     * Null when the "adstypedata" key is missing from the reply, and success and count then stay
     * at 0.
     */
    @SerializedName("adstypedata")
    private List<AdTypeData> data;
    @SerializedName("success")
    private int success;
    @SerializedName("count")
    private int count;

    public List<AdTypeData> getData() {
        return data;
    }

    public int getSuccess() {
        return success;
    }

    public int getCount() {
        return count;
    }

    /**
     * A non-static inner class, so creating one in Java code needs an enclosing AdType instance,
     * for example outer.new AdTypeData().
     */
    public class AdTypeData {
        @SerializedName("TypeID")
        private String TypeID;
        @SerializedName("TypeName")
        private String TypeName;
        @SerializedName("TypeOrder")
        private String TypeOrder;

        public String getTypeID() {
            return TypeID;
        }

        public void setTypeID(String typeID) {
            TypeID = typeID;
        }

        public String getTypeName() {
            return TypeName;
        }

        public void setTypeName(String typeName) {
            TypeName = typeName;
        }

        public String getTypeOrder() {
            return TypeOrder;
        }

        public void setTypeOrder(String typeOrder) {
            TypeOrder = typeOrder;
        }
    }
}
