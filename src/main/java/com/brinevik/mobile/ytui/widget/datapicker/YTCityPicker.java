/*
 * Shows up to three linked wheels for province, city and district, filled from the ChinaCity.json
 * asset. The constructor parses the asset once into name and code lists. A change on an upper
 * wheel makes onChanged call updateCityWheel or updateDistrictWheel, which refill the lower wheels
 * and reset their selection. Those methods, onChanged and initDatePicker all write the shared
 * selection fields. getSelectedDate turns the fields into a JSON string, and hidePicker hands it
 * to the selection listener on OK. The picker type decides which wheels are visible and whether
 * districts are parsed at all.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.ytui.widget.toast.ToastTools;
import com.brinevik.mobile.ytui.widget.wheellink.adapter.CityArrayWheelAdapter;
import com.brinevik.mobile.ytui.widget.wheellink.view.LinkWheelView;
import com.brinevik.mobile.ytui.widget.wheellink.view.OnWheelChangedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市区选择器，实现联动
 */
public class YTCityPicker extends YTBaseLinkPicker implements OnWheelChangedListener {


    /**
     * Maps a province name to its city names in CITYLIST order; cityCodes holds the codes in
     * parallel, so the same index gives a matching name and code.
     */
    private Map<String, List<String>> cityNames = new HashMap<>();
    private Map<String, List<String>> cityCodes = new HashMap<>();
    /**
     * Keyed by city name, not by code, with districtCodes parallel; it stays empty for
     * PROVINCE_AND_CITY because districts are never parsed then.
     */
    private Map<String, List<String>> districtNames = new HashMap<>();
    private Map<String, List<String>> districtCodes = new HashMap<>();
    /**
     * Parallel arrays in PROVINCELIST order, so index i of each describes the same province;
     * wlvOne's item index points into both.
     */
    private String[] provinceNames;
    private String[] provinceCodes;
    /**
     * Current selection, read by getSelectedDate; the province fields stay null until
     * updateCityWheel first runs, while the others start as empty strings.
     */
    private String provinceName;
    private String provinceCode;
    private String cityName = "";
    private String cityCode = "";
    private String districtName = "";
    private String districtCode = "";

    /**
     * Set before loading, because loadCityData reads it to decide whether to parse TOWNLIST.
     */
    private CityPickerType pickerType;

    public enum CityPickerType {
        ALL,
        PROVINCE_AND_CITY,
        CITY_AND_AREA
    }

    public YTCityPicker(Context context, CityPickerType pickerType) {
        super(context);
        // Must be assigned before initCityWheels runs, since loadCityData checks it to skip or
        // build the district maps.
        this.pickerType = pickerType;
        initCityWheels();
    }

    private void initCityWheels() {
        boolean load = loadCityData();
        if (!load) {
            // The picker is dismissed on failure and its wheels are left empty.
            ToastTools.showShort(mContext, "城市数据初始化异常");
            super.dismiss();
            return;
        }
        // 省
        wlvOne.setViewAdapter(new CityArrayWheelAdapter<>(mContext, provinceNames));
        // 添加change事件
        wlvOne.addChangingListener(this);
        // 添加change事件
        wlvTwo.addChangingListener(this);
        // 添加change事件
        wlvThree.addChangingListener(this);
        // 不可循环滚动
        wlvTwo.setCyclic(false);
        // 不可循环滚动
        wlvThree.setCyclic(false);
        // 不可循环滚动
        wlvOne.setCyclic(false);
        // Hiding a wheel does not detach it: with CITY_AND_AREA the hidden province wheel keeps
        // its current item (initially the first), and the city list still follows it.
        switch (pickerType) {
            case CITY_AND_AREA:
                wlvOne.setVisibility(View.GONE);
                wlvTwo.setVisibility(View.VISIBLE);
                wlvThree.setVisibility(View.VISIBLE);
                break;
            case PROVINCE_AND_CITY:
                wlvOne.setVisibility(View.VISIBLE);
                wlvTwo.setVisibility(View.VISIBLE);
                wlvThree.setVisibility(View.GONE);
                break;
            case ALL:
            default:
                wlvOne.setVisibility(View.VISIBLE);
                wlvTwo.setVisibility(View.VISIBLE);
                wlvThree.setVisibility(View.VISIBLE);
                break;
        }
        // 更新市
        updateCityWheel();
        // 更新区
        updateDistrictWheel();

    }

    /**
     * 城市JSON配置文件解析
     */
    private boolean loadCityData() {
        // Start time and loopCount feed only the log in the finally block, which runs on both
        // success and failure.
        long start = System.currentTimeMillis();
        InputStreamReader inputStreamReader = null;
        int loopCount = 0;

        try {
            AssetManager assets = mContext.getResources().getAssets();
            // Reads the whole asset line by line and joins the lines without separators before
            // parsing; a missing asset throws and ends in the catch, returning false.
            inputStreamReader = new InputStreamReader(assets.open("ChinaCity.json"));
            BufferedReader bf = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            String ChinaCity = builder.toString();
            // getJSONArray throws JSONException when a key is missing or not an array, so a
            // malformed file also ends in the catch and returns false.
            JSONObject city = new JSONObject(ChinaCity);
            JSONArray provinceList = city.getJSONArray("PROVINCELIST");
            if (provinceList == null || provinceList.length() < 0) {
                return false;
            }
            List<String> provinceStr = new ArrayList<String>();
            provinceNames = new String[provinceList.length()];
            provinceCodes = new String[provinceList.length()];
            for (int j = 0, length = provinceList.length(); j < length; j++) {
                // loopCount covers the loops of all passes and is used only in the timing log.
                loopCount++;
                // optString yields an empty string for a missing key, so an entry without
                // PROV_NAME still takes a slot, shown as a blank item.
                JSONObject provinceObj = (JSONObject) provinceList.get(j);
                String province_name = provinceObj.optString("PROV_NAME");
                String province_code = provinceObj.optString("PROV_ID");
                provinceNames[j] = province_name;
                provinceCodes[j] = province_code;
                provinceStr.add(province_name);
            }
            // LinkedHashMap keeps the provinces in file order; each province code starts with an
            // empty list so the city pass can append without null checks.
            Map<String, List<String>> provinceCity = new LinkedHashMap<String, List<String>>();
            Map<String, List<String>> provinceCityCodes = new LinkedHashMap<String, List<String>>();
            for (String provinceCode : provinceCodes) {
                loopCount++;
                provinceCity.put(provinceCode, new ArrayList<String>());
                provinceCityCodes.put(provinceCode, new ArrayList<String>());
            }
            JSONArray cityList = city.getJSONArray("CITYLIST");
            if (cityList == null || cityList.length() < 0) {
                return false;
            }
            List<String> cityStr = new ArrayList<String>();
            List<String> cityCodeStr = new ArrayList<String>();
            for (int j = 0, length = cityList.length(); j < length; j++) {
                loopCount++;
                JSONObject cityItem = (JSONObject) cityList.get(j);
                String city_code = cityItem.optString("CITY_ID");
                String city_name = cityItem.optString("CITY_NAME");
                String province_id = cityItem.optString("PROV_ID");
                cityStr.add(city_name);
                cityCodeStr.add(city_code);
                // A city whose PROV_ID matches no province code is still added to cityStr and
                // cityCodeStr, but joins no province list and so is never shown.
                List<String> cityNamesOfProvince = provinceCity.get(province_id);
                if (cityNamesOfProvince != null) {
                    cityNamesOfProvince.add(city_name);
                }
                List<String> cityCodesOfProvince = provinceCityCodes.get(province_id);
                if (cityCodesOfProvince != null) {
                    cityCodesOfProvince.add(city_code);
                }
            }
            Map<String, List<String>> cityDistrict = null;
            Map<String, List<String>> cityDistrictCodes = null;
            // For PROVINCE_AND_CITY both district maps stay null, which skips TOWNLIST and the
            // re-keying loop below.
            if (pickerType == CityPickerType.ALL || pickerType == CityPickerType.CITY_AND_AREA) {
                cityDistrict = new LinkedHashMap<String, List<String>>();
                cityDistrictCodes = new LinkedHashMap<String, List<String>>();
                for (String cityCode : cityCodeStr) {
                    loopCount++;
                    cityDistrict.put(cityCode, new ArrayList<String>());
                    cityDistrictCodes.put(cityCode, new ArrayList<String>());
                }
                JSONArray districtArray = city.getJSONArray("TOWNLIST");
                if (districtArray != null && districtArray.length() >= 0) {
                    for (int j = 0, length = districtArray.length(); j < length; j++) {
                        loopCount++;
                        JSONObject districtItem = (JSONObject) districtArray.get(j);
                        String city_id = districtItem.optString("CITY_ID");
                        String town_name = districtItem.optString("TOWN_NAME");
                        String town_id = districtItem.optString("TOWN_ID");
                        // Towns whose CITY_ID matches no city code are dropped; the rest keep
                        // their file order within each city.
                        List<String> districtNamesOfCity = cityDistrict.get(city_id);
                        if (districtNamesOfCity != null) {
                            districtNamesOfCity.add(town_name);
                        }
                        List<String> districtCodesOfCity = cityDistrictCodes.get(city_id);
                        if (districtCodesOfCity != null) {
                            districtCodesOfCity.add(town_id);
                        }
                    }
                }
            }
            if (provinceCodes != null && provinceNames != null) {
                // 省份标识码与省份名称按下标一一对应
                int ii = 0;
                // Re-keys the city lists from province code to province name. Because optString
                // never returns null, ii advances once per pass and matches the array index. Two
                // provinces with the same name share one key, and the later one's lists replace
                // the earlier.
                for (String provinceCode : provinceCodes) {
                    loopCount++;
                    if (ii < provinceNames.length) {
                        String provinceName = provinceNames[ii];
                        if (provinceName != null) {
                            List<String> cityCode_list = provinceCityCodes.get(provinceCode);
                            if (cityCode_list != null) {
                                cityCodes.put(provinceName, cityCode_list);
                            } else {
                                provinceCityCodes.put(provinceName, new ArrayList<String>());
                            }
                            List<String> city_list = provinceCity.get(provinceCode);
                            if (cityCode_list != null) {
                                cityNames.put(provinceName, city_list);
                            } else {
                                cityNames.put(provinceName, new ArrayList<String>());
                            }
                            ii++;
                        }
                    }
                }
            }

            if (cityDistrict != null && cityDistrictCodes != null) {
                int jj = 0;
                // cityStr and cityCodeStr were filled in the same loop, so jj pairs each code with
                // its name. Re-keying by name means same-named cities in different provinces
                // collide, and the last one in CITYLIST wins.
                for (String cityCodeS : cityCodeStr) {
                    loopCount++;
                    if (jj >= cityStr.size()) {
                        continue;
                    }
                    String cityname = cityStr.get(jj);
                    if (cityname == null) {
                        continue;
                    }
                    List<String> district_code_list = cityDistrictCodes.get(cityCodeS);
                    if (district_code_list != null) {
                        districtCodes.put(cityname, district_code_list);
                    } else {
                        districtCodes.put(cityname, new ArrayList<String>());
                    }
                    List<String> district_list = cityDistrict.get(cityCodeS);
                    if (district_code_list != null) {
                        districtNames.put(cityname, district_list);
                    } else {
                        districtNames.put(cityname, new ArrayList<String>());
                    }
                    jj++;
                }
            }
            return true;
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
            return false;

        } finally {
            Logs.i("TAG", "循环次数：" + loopCount + "+，耗时：" + (System.currentTimeMillis() - start) + " ms");
            // Closing the InputStreamReader also closes the asset stream beneath it, so the
            // unclosed BufferedReader holds nothing open.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Logs.e("Exception", e.getMessage(), e);

                }
            }
        }

    }

    /**
     * 更新区
     */
    private void updateDistrictWheel() {
        String[] districtNameArray;
        // The city index comes from wlvTwo, so it must lie within the current province's city
        // list; updateCityWheel resets wlvTwo to 0 before calling here to make sure of that.
        int city_current_pos = wlvTwo.getCurrentItem();
        //防止省切换下无市可被使用导致空指针
        if (cityNames.get(provinceName) != null && cityNames.get(provinceName).size() > 0) {
            // The name and code lists for a province were built in the same loop, so the same
            // index is valid in both.
            cityName = cityNames.get(provinceName).get(city_current_pos);
            cityCode = cityCodes.get(provinceName).get(city_current_pos);
            List<String> list = districtNames.get(cityName);
            //防止切换省或市后无区可被选择，导致空指针
            if (list != null && list.size() > 0) {
                districtNameArray = list.toArray(new String[list.size()]);
                // The wheel goes back to the first district, which is selected from here on.
                districtName = list.get(0);
                districtCode = districtCodes.get(cityName).get(0);
            } else {
                districtNameArray = new String[]{""};
                districtName = "";
                districtCode = "";
            }

        } else {
            districtNameArray = new String[]{""};
            cityName = "";
            cityCode = "";
            districtName = "";
            districtCode = "";
        }
        // A one-item blank array is used instead of an empty one, so the wheel always has an item
        // at index 0.
        wlvThree.setViewAdapter(new CityArrayWheelAdapter<>(mContext, districtNameArray));
        // New district list, so the selection goes back to the first item.
        wlvThree.setCurrentItem(0);
    }

    /**
     * 更新城市
     */
    private void updateCityWheel() {
        String[] cityNameArray;
        // The province index comes from wlvOne; for example, item 2 selects provinceNames[2] and
        // provinceCodes[2].
        int province_current_pos = wlvOne.getCurrentItem();
        // Assumes provinceNames is non-null and the wheel index is within range; the constructor
        // stops before this when loadCityData failed.
        provinceName = provinceNames[province_current_pos];
        provinceCode = provinceCodes[province_current_pos];
        // Lookup is by province name, matching how the city maps were keyed in loadCityData.
        List<String> list = cityNames.get(provinceName);
        //防止切换省后无市可被选择，导致空指针
        if (list != null && list.size() > 0) {
            cityNameArray = list.toArray(new String[list.size()]);
        } else {
            cityNameArray = new String[]{""};
            cityName = "";
            cityCode = "";
            districtCode = "";
            districtName = "";
        }
        wlvTwo.setViewAdapter(new CityArrayWheelAdapter<>(mContext, cityNameArray));
        // The reset comes first because updateDistrictWheel reads wlvTwo's index; a position left
        // over from the previous province could run past the new, shorter list.
        wlvTwo.setCurrentItem(0);
        updateDistrictWheel();
    }


    @Override
    protected String getSelectedDate() {
        // The key strings are what the listeners receive; the values are the current fields, so
        // with PROVINCE_AND_CITY both area values are empty strings.
        JSONObject json = new JSONObject();
        try {
            json.put("proviceName", provinceName);
            json.put("proviceCode", provinceCode);
            json.put("cityName", cityName);
            json.put("cityCode", cityCode);
            json.put("areaName", districtName);
            json.put("areaCode", districtCode);
        } catch (JSONException e) {
            Logs.e("TAG", e.getMessage(), e);
        }
        return json.toString();
    }


    @Override
    public void hidePicker(PickerHideState state) {
        // Dismisses before notifying; the selection JSON goes out only for OK, while the state
        // listener hears every hide state.
        super.dismiss();
        if (state == YTBasePicker.PickerHideState.OK) {
            if (selectedListener != null) {
                selectedListener.selected(this, getSelectedDate());
            }
        }
        if (stateListener != null) {
            stateListener.onHidePicker(this, state);
        }
    }

    /**
     * 初始化省份
     */
    public void initDatePicker(String province) {
        initDatePicker(province, null, null);
    }

    /**
     * 初始化省市
     */
    public void initDatePicker(String province, String city) {
        initDatePicker(province, city, null);
    }

    /**
     * 初始化省市区
     */
    public void initDatePicker(String province, String city, String district) {
        // Each index stays -1 unless a match is found, and is passed to its wheel as is.
        int pi = -1;
        int ci = -1;
        int di = -1;
        if(!StringUtil.isEmpty(province) && provinceNames != null) {
            int j = 0;
            // Takes the first exact match by name; provinceCodes has the same length as
            // provinceNames, so the bounds check always passes.
            for (String provinceName_ : provinceNames) {
                if (province.equals(provinceName_)) {
                    this.provinceName = provinceName_;
                    if (j < provinceCodes.length) {
                        this.provinceCode = provinceCodes[j];
                    }
                    pi = j;
                    break;
                }
                j++;
            }
        }
        if (!StringUtil.isEmpty(province) && provinceNames != null
                && cityNames !=null && !StringUtil.isEmpty(city)) {
            // The city lists are keyed by province name, so an unmatched province gives null here
            // and leaves city and district unset. For example, ("A", "B", null) sets pi and ci to
            // the positions of A and B, and di stays -1.
            List<String> cityNamesOfProvince = cityNames.get(province);
            if (cityNamesOfProvince != null) {
                    int i=cityNamesOfProvince.indexOf(city);
                    if(i>=0) {
                        this.cityName = city;
                        ci=i;
                        if (cityCodes != null) {
                            List<String> cityCodesOfProvince = cityCodes.get(province);
                            if (cityCodesOfProvince != null && i <cityCodesOfProvince.size()) {
                                this.cityCode = cityCodesOfProvince.get(i);
                            }
                        }
                        if (districtNames != null && !StringUtil.isEmpty(district)) {
                            // District lists are keyed by city name alone, matching the re-keying
                            // done in loadCityData.
                            List<String> districtNamesOfCity = districtNames.get(city);
                            if (districtNamesOfCity != null) {
                                int ii = districtNamesOfCity.indexOf(district);
                                if (ii >= 0) {
                                    this.districtName = district;
                                    di = ii;
                                    if (districtCodes != null) {
                                        List<String> districtCodesOfCity = districtCodes.get(city);
                                        if (districtCodesOfCity != null && ii < districtCodesOfCity.size()) {
                                            this.districtCode = districtCodesOfCity.get(ii);
                                        }
                                    }
                                }
                            }
                        }

                    }

            }
        }
        // Wheels are set from the top down, with -1 for any level that was not matched.
        if(wlvOne!=null){
            wlvOne.setCurrentItem(pi);
        }
        if(wlvTwo!=null){
            wlvTwo.setCurrentItem(ci);
        }
        if(wlvThree!=null){
            wlvThree.setCurrentItem(di);
        }
    }


    @Override
    public void onChanged(LinkWheelView wheel, int oldValue, int newValue) {
        // The source wheel decides how much is rebuilt: province changes refill both lower wheels,
        // city changes refill districts, and district changes update only the fields.
        if (wheel == wlvOne) {
            updateCityWheel();
        } else if (wheel == wlvTwo) {
            updateDistrictWheel();
        } else if (wheel == wlvThree) {
            // A city with no districts shows a single blank item and keeps the cleared district.
            List<String> names = districtNames.get(cityName);
            // newValue indexes the current city's district list, and the parallel code list has
            // the same length, so one bounds check covers both lookups.
            if (names != null && newValue < names.size()) {
                districtName = names.get(newValue);
                districtCode = districtCodes.get(cityName).get(newValue);
            }
        }

    }



}
