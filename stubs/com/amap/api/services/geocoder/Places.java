package com.amap.api.services.geocoder;

/**
 * Stand-in world data of AMap's geocoding service: the named places it knows, those that the watch stand-in's
 * reports name (stubs/com/linktop/API/Watches.java) and a few landmarks near them.
 */
final class Places {

    // name, address, latitude, longitude
    static final String[][] ROWS = {
            {"人民大道200号", "上海市黄浦区人民大道200号", "31.230416", "121.473701"},
            {"西藏南路", "上海市黄浦区西藏南路", "31.224300", "121.482900"},
            {"北京西路", "上海市静安区北京西路", "31.234500", "121.465100"},
            {"人民公园", "上海市黄浦区人民公园", "31.233000", "121.476000"},
            {"人民广场", "上海市黄浦区人民广场", "31.231700", "121.472600"},
            {"上海博物馆", "上海市黄浦区人民大道201号", "31.228300", "121.475500"},
            {"南通市", "江苏省南通市", "31.800000", "121.900000"},
            // the GPS watch's place, where AMap's map shows it and at the watch's own (uncorrected) report position
            {"东长安街", "北京市东城区东长安街", "39.910095", "116.403721"},
            {"东长安街", "北京市东城区东长安街", "39.908692", "116.397477"},
            {"天安门", "北京市东城区天安门广场", "39.903500", "116.397700"},
            {"长江西路", "合肥市蜀山区长江西路", "31.820587", "117.227239"},
            {"大蜀山", "合肥市蜀山区大蜀山", "31.847300", "117.166000"},
    };

    private Places() {
    }
}
