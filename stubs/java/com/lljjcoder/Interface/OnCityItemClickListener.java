/* Stand-in for the city picker library's result callback, which no reachable registry serves. */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public interface OnCityItemClickListener {

    /** Called with the chosen province, city and district when the picker is confirmed. */
    void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

    /** Called when the picker is closed without a choice. */
    void onCancel();
}
