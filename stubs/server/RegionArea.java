package server;

import java.util.Map;

/**
 * Regions: /v1/user/locationCity names the place of a latitude and longitude, as the region
 * picker asks when the device's geocoder gives only part of it: the nearest city of the table
 * below, within 800 km.
 */
public final class RegionArea implements Backend.Area {
    /**
     * Seed data (the app has no way to add places): the seats of China's provinces, with their
     * latitude and longitude.
     */
    private static final Object[][] CITIES = {
            {"北京", "北京", 39.90, 116.41}, {"天津", "天津", 39.13, 117.20}, {"上海", "上海", 31.23, 121.47},
            {"重庆", "重庆", 29.56, 106.55}, {"河北", "石家庄", 38.04, 114.51}, {"山西", "太原", 37.87, 112.55},
            {"内蒙古", "呼和浩特", 40.84, 111.75}, {"辽宁", "沈阳", 41.80, 123.43}, {"吉林", "长春", 43.82, 125.32},
            {"黑龙江", "哈尔滨", 45.80, 126.53}, {"江苏", "南京", 32.06, 118.80}, {"浙江", "杭州", 30.27, 120.16},
            {"安徽", "合肥", 31.82, 117.23}, {"福建", "福州", 26.07, 119.30}, {"江西", "南昌", 28.68, 115.86},
            {"山东", "济南", 36.65, 117.12}, {"河南", "郑州", 34.75, 113.63}, {"湖北", "武汉", 30.59, 114.31},
            {"湖南", "长沙", 28.23, 112.94}, {"广东", "广州", 23.13, 113.26}, {"广西", "南宁", 22.82, 108.37},
            {"海南", "海口", 20.04, 110.34}, {"四川", "成都", 30.57, 104.07}, {"贵州", "贵阳", 26.65, 106.63},
            {"云南", "昆明", 25.04, 102.71}, {"西藏", "拉萨", 29.65, 91.14}, {"陕西", "西安", 34.34, 108.94},
            {"甘肃", "兰州", 36.06, 103.83}, {"青海", "西宁", 36.62, 101.78}, {"宁夏", "银川", 38.49, 106.23},
            {"新疆", "乌鲁木齐", 43.83, 87.62}, {"香港", "香港", 22.32, 114.17}, {"澳门", "澳门", 22.20, 113.54},
            {"台湾", "台北", 25.03, 121.56},
    };
    private static final double MAX_KM = 800;

    @Override
    public void register(Backend b) {
        b.on("/v1/user/locationCity", c -> {
            double lat = number(c.require("lat")), lng = number(c.require("lng"));
            Object[] nearest = null;
            double best = MAX_KM;
            for (Object[] city : CITIES) {
                double km = distance(lat, lng, (double) city[2], (double) city[3]);
                if (km <= best) {
                    best = km;
                    nearest = city;
                }
            }
            if (nearest == null) throw new ApiError(1040, "无法识别该位置");
            return Map.of("country", "中国", "province", nearest[0], "city", nearest[1]);
        });
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "bad number " + value);
        }
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
