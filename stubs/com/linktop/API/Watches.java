package com.linktop.API;

/**
 * Stand-in world data of the maker's cloud: the watches that exist and the word list it teaches.
 * By the app's PidJudgeUtils, id[1] '7' is an SMS-mode watch and id[2] (hex) bit 8 = calling, bit 4 = English.
 */
final class Watches {

    // id, akey, QR text, SIM number ("" = not known yet), latitude, longitude, source (1 GPS, 2 wifi, 4 cell),
    // range in m, address, battery, firmware qsc_ver, wifi_ver, vip, steps today and the 6 days before
    static final String[][] ROWS = {
            {"31c0a001", "k7Q2m9Xa", "KW-QR-31c0a001-5d1e", "13900000001", "31.230416", "121.473701", "2", "40",
                    "上海市黄浦区人民大道200号", "85", "V2.1.0", "W1.3", "1", "6120,5033,7002,3890,6654,5210,4480"},
            {"3180a002", "p3Lx8Rt4", "KW-QR-3180a002-a9c4", "", "39.908692", "116.397477", "1", "15",
                    "北京市东城区东长安街", "60", "V2.0.4", "W1.2", "0", "3500,4210,2980,5100,3720,4005,3310"},
            {"3700a003", "z5Hc2Wq7", "KW-QR-3700a003-7be0", "13900000003", "31.820587", "117.227239", "4", "500",
                    "合肥市蜀山区长江西路", "30", "V1.8.2", "W1.0", "0", "2100,1980,2650,3020,1870,2400,2230"},
    };

    // reports of the days before today, oldest first: id, days ago, time, latitude, longitude, source, range, address
    static final String[][] PAST = {
            {"31c0a001", "2", "10:00", "31.224300", "121.482900", "1", "10", "上海市黄浦区西藏南路"},
            {"31c0a001", "1", "07:30", "31.230416", "121.473701", "2", "40", "上海市黄浦区人民大道200号"},
            {"31c0a001", "1", "08:05", "31.224300", "121.482900", "1", "10", "上海市黄浦区西藏南路"},
            {"31c0a001", "1", "08:10", "31.800000", "121.900000", "4", "1200", "江苏省南通市"},
            {"31c0a001", "1", "12:30", "31.234500", "121.465100", "2", "60", "上海市静安区北京西路"},
            {"31c0a001", "1", "17:20", "31.230416", "121.473701", "2", "40", "上海市黄浦区人民大道200号"},
            {"3700a003", "1", "18:00", "31.820587", "117.227239", "4", "500", "合肥市蜀山区长江西路"},
            {"31c0a001", "1", "18:30", "31.233000", "121.476000", "2", "50", "上海市黄浦区人民公园"},
    };

    // hello recordings the watch itself sent to its chat, one an hour up to an hour ago: id, count
    static final String[][] HELLOS = {{"3180a002", "12"}};

    // English word, Chinese meaning, phonetic symbol; groups of ten
    static final String[][] WORDS = {
            {"apple", "苹果", "[ˈæpl]"}, {"banana", "香蕉", "[bəˈnɑːnə]"}, {"cat", "猫", "[kæt]"}, {"dog", "狗", "[dɒɡ]"},
            {"egg", "鸡蛋", "[eɡ]"}, {"fish", "鱼", "[fɪʃ]"}, {"grape", "葡萄", "[ɡreɪp]"}, {"horse", "马", "[hɔːs]"},
            {"juice", "果汁", "[dʒuːs]"}, {"kite", "风筝", "[kaɪt]"}, {"lion", "狮子", "[ˈlaɪən]"}, {"monkey", "猴子", "[ˈmʌŋki]"},
            {"nose", "鼻子", "[nəʊz]"}, {"orange", "橙子", "[ˈɒrɪndʒ]"}, {"panda", "熊猫", "[ˈpændə]"}, {"queen", "女王", "[kwiːn]"},
            {"rabbit", "兔子", "[ˈræbɪt]"}, {"sun", "太阳", "[sʌn]"}, {"tiger", "老虎", "[ˈtaɪɡə]"}, {"water", "水", "[ˈwɔːtə]"},
    };

    private Watches() {
    }
}
