package com.mivivio.support.controller.app;

import com.mivivio.support.controller._library.util.DateUtil;

import java.util.HashMap;

/**
 * App-wide constants: API address and answer codes, alarm frequencies and the fonts in assets.
 */
public class AppParameters {

    /**
     * Default API address; the "apiUrl" preference overrides it.
     */
    public static final String API_URL = "https://api.mivivio.example/v1/";

    public static final Integer API_EXCEPTION_NOT_REGISTERED = 1001;

    public static final Integer API_EXCEPTION_REGISTERED = 1002;

    /**
     * Upper bound of the random wait before notification statuses are uploaded, in ms.
     */
    public static final long NOTIFICATION_DELAY_MAX = DateUtil.HOUR_TIME;

    /**
     * Interval of the periodic AppServiceWork worker, in ms: one day.
     */
    public static final long CYCLE_ALARM_FRECUENCY = DateUtil.DAY_TIME;

    /**
     * Three days, in ms.
     */
    public static final long REGISTER_ALARM_FRECUENCY = 3 * DateUtil.DAY_TIME;

    /**
     * Seven days, in ms.
     */
    public static final long USER_DATA_ALARM_FRECUENCY = 7 * DateUtil.DAY_TIME;

    public static final Long ZENDESK_CATEGORY_TABLETS = 360000141113L;

    /**
     * Maps a font key to its path under assets.
     */
    public static final HashMap<String, String> TYPEFACES = new HashMap<>();

    static {
        TYPEFACES.put("roboto-regular", "fonts/Roboto-Regular.ttf");
    }
}
