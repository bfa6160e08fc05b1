/*
 * Checks what SharedPreferencesHelper stores for fastjson values and plain values. The test writes
 * them through one helper and reads them through a second helper on the same "AdPref" file, so
 * each value must come back from storage.
 */
package com.pelvavo.ishow.baselibrary;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {

    /** fastjson objects go in as their JSON text (read back "as String"), plain values as themselves. */
    @Test
    public void storesJsonObjectsAsText() {
        SplashAdResponse ad = new SplashAdResponse();
        ad.setData(new SplashAdResponse.SplashAdBean());
        ad.getData().setAdIdCode("SP1");
        ad.getData().setDuration("3");
        SharedPreferencesHelper helper = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "AdPref");
        // JSONObject.toJSON turns the bean into a JSONObject. The read below casts the stored
        // value to String and parses it back into the bean.
        helper.put("ad", JSONObject.toJSON(ad));
        helper.put("list", JSONArray.parseArray("[{\"a\":1}]"));
        helper.put("flag", 7);

        SharedPreferencesHelper again = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "AdPref");
        // A new helper on the same file name reads the values, so the assertions test what was
        // written to storage, not an in-memory copy.
        SplashAdResponse read = JSONObject.parseObject((String) again.getSharedPreference("ad", ""), SplashAdResponse.class);
        assertEquals("SP1", read.getData().getAdIdCode());
        assertEquals("3", read.getData().getDuration());
        assertEquals(1, JSONArray.parseArray((String) again.getSharedPreference("list", "")).getJSONObject(0).getIntValue("a"));
        // assertEquals(long, Object) boxes 7 to a Long, so this passes only if the stored value
        // comes back as a Long equal to 7.
        assertEquals(7, again.getSharedPreference("flag", 0));
    }
}
