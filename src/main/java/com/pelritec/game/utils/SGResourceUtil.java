/*
 * Looks up Android resource IDs by name at run time, with one public method per resource type that
 * all pass through getResource(). That method asks the context's Resources for the identifier in
 * the app's own package, warns when the name is missing and returns the raw ID. When debug is
 * enabled in SGVar, it also writes a note to the log service on the first lookup.
 */
package com.pelritec.game.utils;

import android.content.Context;
import android.util.Log;

import com.pelritec.game.model.SGVar;

public class SGResourceUtil {
    private static final String TAG = "SGResourceUtil";
    /**
     * Set after the debug note is written so that later lookups skip it.
     */
    private static boolean sUseResourceUtil = false;

    public static int getDrawable(Context ctx, String name) {
        return getResource(ctx, "drawable", name);
    }

    public static int getId(Context ctx, String name) {
        return getResource(ctx, "id", name);
    }

    public static int getString(Context ctx, String name) {
        return getResource(ctx, "string", name);
    }

    public static int getColor(Context ctx, String name) {
        return getResource(ctx, "color", name);
    }

    public static int getLayout(Context ctx, String name) {
        return getResource(ctx, "layout", name);
    }

    public static int getDimen(Context ctx, String name) {
        return getResource(ctx, "dimen", name);
    }

    public static int getStyle(Context ctx,String name){
        return getResource(ctx,"style",name);
    }

    /**
     * dir is res/raw
     */
    public static int getRaw(Context ctx,String name){
        return  getResource(ctx,"raw",name);
    }

    public static int getAnim(Context ctx,String name){
        return getResource(ctx,"anim",name);
    }

    public static int getArray(Context ctx, String name) {
        return getResource(ctx, "array", name);
    }

    private static int getResource(Context ctx, String type, String name) {
        if (SGVar.enableDebug && !sUseResourceUtil) {
            SGWriteLogService.getInstance().writeLog("use resource util to get resource");
            sUseResourceUtil = true;
        }

        int resId = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        // getIdentifier returns 0 for an unknown name, and that 0 is passed back to the caller
        // unchanged.
        if (resId <= 0) {
            Log.w(TAG, "sandglass resource " + type + "." + name + " is not defined!");
        }
        return resId;
    }
}
