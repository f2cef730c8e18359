/* Stand-in for the city picker library's province/city/district picker, which no reachable
 * registry serves: showCityPicker() opens a dialog with three NumberPicker columns filled from
 * the region list com/lljjcoder/regions.txt (a Java resource) and reports the choice to the
 * OnCityItemClickListener. The custom item layout and visible item count of the config are not
 * used by these columns. */
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityPickerView {

    private static final String REGIONS = "/com/lljjcoder/regions.txt";
    /** Hong Kong, Macao and Taiwan, listed only when the config asks for them. */
    private static final List<String> GAT = Arrays.asList("香港特别行政区", "澳门特别行政区", "台湾省");

    private static List<ProvinceBean> regions;

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    /** Must be called before showCityPicker(); loads the region list once per process. */
    public void init(Context context) {
        this.context = context;
        if (regions == null) {
            regions = loadRegions();
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        final List<ProvinceBean> provinces = new ArrayList<>();
        for (ProvinceBean province : regions) {
            if (config.isShowGAT() || !GAT.contains(province.getName())) {
                provinces.add(province);
            }
        }

        final NumberPicker provincePicker = newColumn();
        final NumberPicker cityPicker = newColumn();
        final NumberPicker districtPicker = newColumn();

        int p = indexOf(provinces, config.getDefaultProvinceName());
        List<CityBean> cities = provinces.get(p).getCityList();
        int c = indexOf(cities, config.getDefaultCityName());
        List<DistrictBean> districts = cities.get(c).getDistrictList();
        int d = indexOf(districts, config.getDefaultDistrict());
        fill(provincePicker, provinces, p, config.isProvinceCyclic());
        fill(cityPicker, cities, c, config.isCityCyclic());
        fill(districtPicker, districts, d, config.isDistrictCyclic());

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                List<CityBean> cities = provinces.get(newVal).getCityList();
                fill(cityPicker, cities, 0, config.isCityCyclic());
                fill(districtPicker, cities.get(0).getDistrictList(), 0, config.isDistrictCyclic());
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                CityBean city = provinces.get(provincePicker.getValue()).getCityList().get(newVal);
                fill(districtPicker, city.getDistrictList(), 0, config.isDistrictCyclic());
            }
        });

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker column : new NumberPicker[]{provincePicker, cityPicker, districtPicker}) {
            columns.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        TextView title = new TextView(context);
        title.setText(config.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTitleTextSize());
        title.setTextColor(Color.parseColor(config.getTitleTextColor()));
        title.setBackgroundColor(Color.parseColor(config.getTitleBackgroundColor()));
        title.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);

        // The library slides a popup window with wheels up from the bottom of the screen; this
        // stub instead shows a dialog, with the config title as its header and the confirm and
        // cancel texts as the dialog's buttons.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setView(columns)
                .setPositiveButton(config.getConfirmText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProvinceBean province = provinces.get(provincePicker.getValue());
                        CityBean city = province.getCityList().get(cityPicker.getValue());
                        DistrictBean district = city.getDistrictList().get(districtPicker.getValue());
                        listener.onSelected(province, city, district);
                    }
                })
                .setNegativeButton(config.getCancelText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .create();
        if (!config.isShowBackground()) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        styleButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                config.getConfirmTextColor(), config.getConfirmTextSize());
        styleButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                config.getCancelTextColor(), config.getCancelTextSize());
    }

    private NumberPicker newColumn() {
        NumberPicker column = new NumberPicker(context);
        // Choosing by scrolling only; the names are not typed in.
        column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // lineHeigh takes effect only from API 29, where NumberPicker gained
        // setSelectionDividerHeight, and is passed as pixels; on older devices this stub keeps the
        // platform's default divider.
        if (Build.VERSION.SDK_INT >= 29) {
            column.setSelectionDividerHeight(config.getLineHeigh());
        }
        return column;
    }

    private static void fill(NumberPicker column, List<?> items, int selected, boolean cyclic) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).toString();
        }
        // The old names must go before the range shrinks below their count.
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(names.length - 1);
        column.setDisplayedValues(names);
        column.setValue(selected);
        column.setWrapSelectorWheel(cyclic);
    }

    private static void styleButton(Button button, String color, int size) {
        button.setTextColor(Color.parseColor(color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Position of the item named name, or 0 when there is none. */
    private static int indexOf(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toString().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /** Reads lines of "province|city|district,district,..."; blank lines and "#" comments are skipped. */
    private static List<ProvinceBean> loadRegions() {
        Map<String, ProvinceBean> provinces = new LinkedHashMap<>();
        InputStream in = CityPickerView.class.getResourceAsStream(REGIONS);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.split("\\|");
                    ProvinceBean province = provinces.get(parts[0]);
                    if (province == null) {
                        province = new ProvinceBean(parts[0]);
                        provinces.put(parts[0], province);
                    }
                    CityBean city = new CityBean(parts[1]);
                    for (String district : parts[2].split(",")) {
                        city.getDistrictList().add(new DistrictBean(district));
                    }
                    province.getCityList().add(city);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + REGIONS, e);
        }
        return new ArrayList<>(provinces.values());
    }
}
