/* Stand-in for the city picker library's configuration, which no reachable registry serves:
 * the Builder stores each value the app chains; CityPickerView reads them when it shows. */
package com.lljjcoder.citywheel;

public class CityConfig {

    /** Which columns the picker shows; the app uses province, city and district. */
    public enum WheelType {
        /**
         * Only PRO_CITY_DIS exists in this stub, and CityPickerView never reads the wheel type, so
         * it always shows three columns; the library also has province-only and province-city
         * types that show fewer columns.
         */
        PRO_CITY_DIS
    }

    private final String title;
    private final int titleTextSize;
    private final String titleTextColor;
    private final String titleBackgroundColor;
    private final String confirmTextColor;
    private final String confirmText;
    private final int confirmTextSize;
    private final String cancelTextColor;
    private final String cancelText;
    private final int cancelTextSize;
    private final WheelType wheelType;
    private final boolean showBackground;
    private final int visibleItems;
    private final String defaultProvinceName;
    private final String defaultCityName;
    private final String defaultDistrict;
    private final boolean provinceCyclic;
    private final boolean cityCyclic;
    private final boolean districtCyclic;
    private final Integer customItemLayout;
    private final Integer customItemTextViewId;
    /**
     * This stub stores the flag, but its CityPickerView never reads it, so the columns look the
     * same either way; in the library it turns the wheel's shadow effect on or off.
     */
    private final boolean drawShadows;
    /**
     * This stub stores the color, but its picker never reads it, so the dividers keep the platform
     * color; in the library it colors the wheel's center lines.
     */
    private final String lineColor;
    private final int lineHeigh;
    private final boolean showGAT;

    private CityConfig(Builder builder) {
        title = builder.title;
        titleTextSize = builder.titleTextSize;
        titleTextColor = builder.titleTextColor;
        titleBackgroundColor = builder.titleBackgroundColor;
        confirmTextColor = builder.confirmTextColor;
        confirmText = builder.confirmText;
        confirmTextSize = builder.confirmTextSize;
        cancelTextColor = builder.cancelTextColor;
        cancelText = builder.cancelText;
        cancelTextSize = builder.cancelTextSize;
        wheelType = builder.wheelType;
        showBackground = builder.showBackground;
        visibleItems = builder.visibleItems;
        defaultProvinceName = builder.defaultProvinceName;
        defaultCityName = builder.defaultCityName;
        defaultDistrict = builder.defaultDistrict;
        provinceCyclic = builder.provinceCyclic;
        cityCyclic = builder.cityCyclic;
        districtCyclic = builder.districtCyclic;
        customItemLayout = builder.customItemLayout;
        customItemTextViewId = builder.customItemTextViewId;
        drawShadows = builder.drawShadows;
        lineColor = builder.lineColor;
        lineHeigh = builder.lineHeigh;
        showGAT = builder.showGAT;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public String getTitleTextColor() {
        return titleTextColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public String getConfirmTextColor() {
        return confirmTextColor;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public int getConfirmTextSize() {
        return confirmTextSize;
    }

    public String getCancelTextColor() {
        return cancelTextColor;
    }

    public String getCancelText() {
        return cancelText;
    }

    public int getCancelTextSize() {
        return cancelTextSize;
    }

    public WheelType getWheelType() {
        return wheelType;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public String getDefaultDistrict() {
        return defaultDistrict;
    }

    public boolean isProvinceCyclic() {
        return provinceCyclic;
    }

    public boolean isCityCyclic() {
        return cityCyclic;
    }

    public boolean isDistrictCyclic() {
        return districtCyclic;
    }

    public Integer getCustomItemLayout() {
        return customItemLayout;
    }

    public Integer getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public boolean isDrawShadows() {
        return drawShadows;
    }

    public String getLineColor() {
        return lineColor;
    }

    public int getLineHeigh() {
        return lineHeigh;
    }

    public boolean isShowGAT() {
        return showGAT;
    }

    public static class Builder {

        private String title = "选择地区";
        private int titleTextSize = 18;
        private String titleTextColor = "#585858";
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmTextColor = "#0000FF";
        private String confirmText = "确定";
        private int confirmTextSize = 16;
        private String cancelTextColor = "#000000";
        private String cancelText = "取消";
        private int cancelTextSize = 16;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private boolean showBackground = true;
        private int visibleItems = 5;
        private String defaultProvinceName = "浙江省";
        private String defaultCityName = "杭州市";
        private String defaultDistrict = "滨江区";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private Integer customItemLayout;
        private Integer customItemTextViewId;
        private boolean drawShadows = true;
        private String lineColor = "#C7C7C7";
        private int lineHeigh = 3;
        private boolean showGAT = false;

        public Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder titleTextColor(String titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder titleBackgroundColor(String titleBackgroundColor) {
            this.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public Builder confirTextColor(String confirmTextColor) {
            this.confirmTextColor = confirmTextColor;
            return this;
        }

        public Builder confirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder confirmTextSize(int confirmTextSize) {
            this.confirmTextSize = confirmTextSize;
            return this;
        }

        public Builder cancelTextColor(String cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public Builder cancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder cancelTextSize(int cancelTextSize) {
            this.cancelTextSize = cancelTextSize;
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        public Builder showBackground(boolean showBackground) {
            this.showBackground = showBackground;
            return this;
        }

        public Builder visibleItemsCount(int visibleItems) {
            this.visibleItems = visibleItems;
            return this;
        }

        public Builder province(String defaultProvinceName) {
            this.defaultProvinceName = defaultProvinceName;
            return this;
        }

        public Builder city(String defaultCityName) {
            this.defaultCityName = defaultCityName;
            return this;
        }

        public Builder district(String defaultDistrict) {
            this.defaultDistrict = defaultDistrict;
            return this;
        }

        public Builder provinceCyclic(boolean provinceCyclic) {
            this.provinceCyclic = provinceCyclic;
            return this;
        }

        public Builder cityCyclic(boolean cityCyclic) {
            this.cityCyclic = cityCyclic;
            return this;
        }

        public Builder districtCyclic(boolean districtCyclic) {
            this.districtCyclic = districtCyclic;
            return this;
        }

        public Builder setCustomItemLayout(Integer customItemLayout) {
            this.customItemLayout = customItemLayout;
            return this;
        }

        public Builder setCustomItemTextViewId(Integer customItemTextViewId) {
            this.customItemTextViewId = customItemTextViewId;
            return this;
        }

        public Builder drawShadows(boolean drawShadows) {
            this.drawShadows = drawShadows;
            return this;
        }

        public Builder setLineColor(String lineColor) {
            this.lineColor = lineColor;
            return this;
        }

        public Builder setLineHeigh(int lineHeigh) {
            this.lineHeigh = lineHeigh;
            return this;
        }

        public Builder setShowGAT(boolean showGAT) {
            this.showGAT = showGAT;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
