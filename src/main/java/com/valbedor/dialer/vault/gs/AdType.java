package com.valbedor.dialer.vault.gs;

import b.e.c.a.c_2;

import java.util.List;

public class AdType {

    @c_2("adstypedata")
    private List<AdTypeData> data;
    @c_2("success")
    private int success;
    @c_2("count")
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
     * Not static, so an AdTypeData needs an enclosing AdType instance to be created. TypeOrder is
     * text, so "10" sorts before "9" unless it is parsed first.
     */
    public class AdTypeData {
        @c_2("TypeID")
        private String TypeID;
        @c_2("TypeName")
        private String TypeName;
        @c_2("TypeOrder")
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
