/*
 * Answers two questions about the running app: its process name and whether it is in the
 * background. The name comes from /proc first, then from Application.getProcessName on Android 9
 * and later, then from the ActivityManager process list. Background state comes from
 * ForegroundTracker above API 26 and from the running-process list otherwise.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class ProcessUtils {
  public static final ProcessUtils instance = new ProcessUtils();

  private ProcessUtils() {
  }

  /**
   * 获取进程名
   */
  private String readProcessName(int pid) {
    // Reads the first line of /proc/<pid>/cmdline. trim also drops trailing NUL padding, since
    // String.trim strips every char up to U+0020. Any failure prints the stack trace and returns
    // null.
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
      String processName = reader.readLine();
      if (!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
      return processName;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException exception) {
        }
      }
    }
    return null;
  }

  //判断app是否在后台
  public static boolean isAppInBackground(Context context) {
    boolean background = false;
    // A null context counts as foreground.
    if (context == null) {
      return false;
    }
    // Above Android 8.0 (API 26) the answer comes from ForegroundTracker; on API 26 and below the
    // process list is scanned.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
      background = ForegroundTracker.isInBackground();
    } else {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (am != null) {
        // Once ActivityManager is available, the app is assumed to be in the background until a
        // process with foreground importance lists this package. An empty list, or an exception
        // from getRunningAppProcesses, leaves it true. If ActivityManager is null, the result
        // stays false.
        background = true;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        try {
          appProcesses = am.getRunningAppProcesses();
        } catch (Exception e) {
        }
        if (!CollectionUtils.isNullOrEmpty(appProcesses)) {
          String packageName = context.getPackageName();
          if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
              if (appProcess != null && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {//当前处于前台
                for (String pkg : appProcess.pkgList) {
                  if (TextUtils.equals(packageName, pkg)) {//应用在前台
                    background = false;
                    break;
                  }
                }
                if (!background) {
                  break;
                }
              }
            }
          }
        }

      }
    }
    return background;
  }

  public String getProcessName(Context context) {
    String processName;
    processName = readProcessName(Process.myPid());
    // An empty or null result from /proc falls through to the other sources.
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return Application.getProcessName();
    }

    int pid = Process.myPid();
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = null;
    try {
      processes = am.getRunningAppProcesses();
    } catch (Exception e) {
    }
    // Matches this pid in the running-process list. With no match, the empty or null value from
    // /proc is returned.
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process != null && process.pid == pid) {
          processName = process.processName;
          break;
        }
      }
    }

    return processName;
  }
}
