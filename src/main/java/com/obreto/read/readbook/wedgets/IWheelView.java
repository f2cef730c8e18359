/*
 * Contract for a wheel picker typed by its item data, with default loop, size and click settings
 * held as interface constants.
 */
package com.obreto.read.readbook.wedgets;

import java.util.HashMap;
import java.util.List;

public interface IWheelView<DATA> {
    public static final boolean LOOP = false;//是否支持滚动循环
    public static final int WHEEL_SIZE = 3;//轮廓尺寸默认为3,奇数情况下效果较好
    public static final boolean CLICKABLE = false;//默认为false

    public void setWheelSize(int wheelSize);//设置轮廓数

    /**
     * The adapter's item type must match the wheel's DATA type.
     */
    public void setWheelAdapter(BaseWheelAdapter<DATA> adapter);//设置适配器

    public void setWheelClickable(boolean clickable);

    public void setWheelData(List<DATA> datas);

    public void setLoop(boolean loop);

    public void joinDatas(HashMap<String,List<DATA>> hashMap);

    public void join(WheelView wheelView);
}
