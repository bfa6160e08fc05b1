/*
 * Turns a code string into a region name by matching the code's first two characters against the
 * static table of {name, code} pairs.
 */
package com.pelvavo.ishow.util;

public class AreaUtil {
    // 根据省市编号映射省市名称
    public static String[][] area = {{"北京市", "11"}, {"天津市", "12"}, {"河北省", "13"}, {"山西省", "14"}, {"内蒙古自治区", "15"}, {"辽宁省", "21"}, {"吉林省", "22"}, {"黑龙江省", "23"}
            , {"上海市", "31"}, {"江苏省", "32"}, {"浙江省", "33"}, {"安徽省", "34"}, {"福建省", "35"}, {"江西省", "36"}, {"山东省", "37"}, {"河南省", "41"}
            , {"湖北省", "42"}, {"湖南省", "43"}, {"广东省", "44"}, {"广西壮族自治区", "45"}, {"海南省", "46"}, {"重庆市", "50"}, {"四川省", "51"}, {"贵州省", "52"}
            , {"云南省", "53"}, {"西藏自治区", "54"}, {"陕西省", "61"}, {"甘肃省", "62"}, {"青海省", "63"}, {"宁夏回族自治区", "64"}, {"新疆维吾尔自治区", "65"}
            , {"台湾省", "71"}, {"香港特别行政区", "81"}, {"外国", "90"}
    };
    public class Area {
        public String name;
        public String code;
    }
    /**
     * Only the first two characters count, so "440305" takes prefix "44" and returns 广东省. A null
     * code, a one-character code or a prefix missing from the table returns "未知".
     */
    public static String getAreaNameByCode(String code) {
        if (code == null || code.length() < 2) return "未知";
        String areacode = code.substring(0, 2);
        for (int i = 0; i < area.length; i++) {
            if (area[i][1].equals(areacode)) {
                return area[i][0];
            }
        }
        return "未知";
    }
}
