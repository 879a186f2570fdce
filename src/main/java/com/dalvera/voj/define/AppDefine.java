/*
 * Holds app-wide constants: purpose codes, request codes, key names, application types and channel
 * names. It also holds the DrivingLog directory under external storage, which gets a .nomedia
 * marker when it is created as the class loads.
 */
package com.dalvera.voj.define;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppDefine
{
    public static final String PURPOSE_EMPTY = "";
    public static final String PURPOSE_GENERAL = "a";
    public static final String PURPOSE_COMMUTE = "e";
    public static final String PURPOSE_ETC = "g";

    public static final int REQUEST_CODE_ADD_COMMENT = 1004;
    public static final int REQUEST_CODE_RELOAD = 1005;

    public static final String PASSWORD = "password";
    public static final String UID = "uid";
    public static final String SNS_NAME = "sns_name";
    public static final String SNS_USER_KEY = "sns_user_key";

    public static final int APPLICATION_TYPE_LOCAL = 0;
    public static final int APPLICATION_TYPE_SINGLE = 1;
    public static final int APPLICATION_TYPE_MULTI = 2;

    public static final String RESULT_PARAM_RELOAD = "reload";

    /**
     * SOURCE retention drops the annotation at compile time; it serves here as a holder for the
     * string constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel
    {
        String NOTICE = "vojNotice";
        String MESSAGE = "vojMessage";
        String POWERATUO = "vojPOWERAUTO";
        String ALARM = "vojALARM";
        String REMOTE = "vojRemote";
        String TEMP = "vojTEMP";
        String RESTART = "vojRESTART";
    }

    private static String DRIVING_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DrivingLog";
    /**
     * Must stay below DRIVING_LOG_PATH, because static fields initialise in order and reversing
     * them would leave the path null; reading this constant creates the directory as the class
     * loads.
     */
    public static final String DRIVING_LOG_DIR = getDrivingLogDir();

    private static String getDrivingLogDir()
    {
        File dir = new File(DRIVING_LOG_PATH);
        // The .nomedia file is made only along with a new directory; an IOException is printed and
        // the path is still returned.
        if (!dir.exists())
        {
            dir.mkdirs();
            File nomediaFile = new File(DRIVING_LOG_PATH + "/.nomedia");
            try
            {
                nomediaFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return DRIVING_LOG_PATH;
    }

    /**
     * Repeats the steps of getDrivingLogDir, for when the directory is needed again after the
     * class has loaded.
     */
    public static void makeDirectory()
    {
        File dir = new File(DRIVING_LOG_PATH);
        if (!dir.exists())
        {
            dir.mkdirs();
            File nomediaFile = new File(DRIVING_LOG_PATH + "/.nomedia");
            try
            {
                nomediaFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
