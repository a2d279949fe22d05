package com.elnenor.beautymall.bean.placeorder;

import java.io.Serializable;
import java.util.List;

/**
 * A mall server reply (AddressList), as Gson fills it from the JSON the server sends.
 */
public class AddressList {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private long id;
        private String contactUser;
        private String contactPhone;
        private int province;
        private int city;
        private String address;
        private int district;
        private String provinceName;
        private String cityName;
        private String districtName;
        private String label;
        private boolean defaultFlag;
        private String detailAddress;

        public long getId() {
            return id;
        }

        public String getContactUser() {
            return contactUser;
        }

        public String getContactPhone() {
            return contactPhone;
        }

        public int getProvince() {
            return province;
        }

        public int getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public int getDistrict() {
            return district;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getDistrictName() {
            return districtName;
        }

        public String getLabel() {
            return label;
        }

        public boolean getDefaultFlag() {
            return defaultFlag;
        }

        public String getDetailAddress() {
            return detailAddress;
        }
    }
}
