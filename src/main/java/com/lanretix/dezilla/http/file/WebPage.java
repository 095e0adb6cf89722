package com.lanretix.dezilla.http.file;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.FileUtil;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.kompas.VersionResponse;
import com.lanretix.dezilla.view.JsLinkWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lingala.zip4j.ZipFile;

public abstract class WebPage {
  public static int resultSuccess;
  public static int resultExtractFailed = 1;
  public static int resultDownloadFailed = 2;
  public static int resultZipError = 3;
  public static int resultCopyFailed = 4;
  public static int noVersion = -1;

  /**
   * Asynchronous
   */
  public interface Listener {
    /**
     * Called with the result
     */
    void onResult(int result);
  }


  /**
   * Decompress the web page included in the App
   *
   * @param context Context
   * @param listener Lister
   */
  public static void extractAssets(final Context context, final Listener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int result = resultExtractFailed;
        LogUtil.debug("WebPage", "extractAssetsWebPage#run :version=106");

        File oldFolder = new File(getInactiveFolderPath(context));
        if (oldFolder.exists()) {
          FileUtil.deleteRecursively(oldFolder);
        }

        boolean b = FileUtil.copyAssetsFiles(context, "web_page",
            getInactiveFolderPath(context));
        if (b) {
          switchWebPagePath(context);
          FileUtil.deleteRecursively(new File(getInactiveFolderPath(context)));
          PreferenceUtil.setWebPageVersion(context, 106);
          PreferenceUtil.setWebPageNeedReload(context, true);
          result = resultSuccess;
        }
        LogUtil.debug("WebPage", "extractAssetsWebPage#run : extract success");

        if (listener != null) listener.onResult(result);
      }
    }).start();
  }

  /**
   * Decompress the downloaded web page
   *
   * @param context Context
   * @param listener Lister
   */
  public static void extractDownloaded(final Context context, final Listener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int result = resultSuccess;
        int zipVersion = getLatestZipVersion(context);
        if (zipVersion == noVersion) {
          if (listener != null) listener.onResult(resultZipError);
          return;
        }

        File zipFile = new File(getZipDir(context), getZipFileName(context, zipVersion));
        File tempPath = new File(context.getCacheDir(), "web_page_temp");
        File oldFolder = new File(getActiveFolderPath(context));
        File newFolder = new File(getInactiveFolderPath(context));

        LogUtil.debug("WebPage", "extractDownloadedWebPage#run : zip file path="
            + zipFile.getPath() + " version=" + zipVersion);

        try {
          if (newFolder.exists()) {
            FileUtil.deleteRecursively(newFolder);
          }
          newFolder.mkdirs();
          if (!FileUtil.copyAssetsFiles(context, "web_page", getInactiveFolderPath(context))) {
            result = resultExtractFailed;
          } else {
            ZipFile zip = new ZipFile(zipFile.getPath());
            if (zip.isEncrypted()) {
              VersionResponse versionResponse = PreferenceUtil.getDuplicateVersionResponse(context);
              if (versionResponse != null) {
                if (versionResponse.downloadZipFile != null) {
                  String zipPhrase = versionResponse.downloadZipFile.zipPhrase;
                  if (!TextUtils.isEmpty(zipPhrase)) {
                    zip.setPassword(zipPhrase.toCharArray());
                  }
                }
              }
            }
            zip.extractAll(tempPath.getPath());

            boolean b = FileUtil.copyFiles(tempPath, newFolder);
            if (b) {
              switchWebPagePath(context);
              FileUtil.deleteRecursively(oldFolder);
              PreferenceUtil.setWebPageVersion(context, zipVersion);
              PreferenceUtil.setWebPageNeedReload(context, true);
              FileUtil.deleteRecursively(getZipDir(context));
            } else {
              result = resultCopyFailed;
            }
          }
        } catch (IOException e) {
          LogUtil.exception("WebPage", "extractDownloadedWebPage#run : ", e);
          result = resultZipError;
        } finally {
          FileUtil.deleteRecursively(tempPath);
          if (result != resultSuccess) {
            FileUtil.deleteRecursively(newFolder);
          }
          LogUtil.debug("WebPage", "extractDownloadedWebPage#run : extract success");
        }

        listener.onResult(result);
      }
    }).start();
  }

  /**
   * Get the folder name of folder that is currently not used
   *
   * @param context Context
   * @return String  Folder name
   */
  public static String getInactiveFolderName(Context context) {
    return getActiveFolderName(context).equals("web_page_01") ? "web_page_02" : "web_page_01";
  }

  /**
   * Get the folder path of folder that is currently not used
   *
   * @param context Context
   * @return String  Folder path
   */
  public static String getInactiveFolderPath(Context context) {
    return context.getFilesDir() + "/" + getInactiveFolderName(context);
  }

  /**
   * Get the folder name used
   *
   * @param context Context
   * @return String  Folder name
   */
  public static String getActiveFolderName(Context context) {
    String active = PreferenceUtil.getWebPagePath(context);
    return TextUtils.isEmpty(active) ? "web_page_02" : active;
  }

  /**
   * Get the folder path used
   *
   * @param context Context
   * @return String  Folder path
   */
  public static String getActiveFolderPath(Context context) {
    return context.getFilesDir() + "/" + getActiveFolderName(context);
  }

  /**
   * Get the LatestZipVersion
   *
   * @param context Context
   * @return Version number
   */
  public static int getLatestZipVersion(Context context) {
    File zipDir = getZipDir(context);
    if (!zipDir.exists()) return noVersion;
    if (!zipDir.isDirectory()) return noVersion;

    int latest = noVersion;
    File[] files = zipDir.listFiles();
    for (File zipFile : files) {
      if (zipFile.getName().startsWith("web_")) {
        String version = zipFile.getName().replaceAll("[^0-9]", "");
        if (!TextUtils.isEmpty(version)) {
          int versionInt = Integer.parseInt(version);
          if (versionInt > latest) latest = versionInt;
        }
      }
    }
    return latest;
  }

  /**
   * Get a path of html file
   *
   * @param context Context
   * @return Path of html filee
   */
  public static String getWebPageUrl(Context context, JsLinkWebView.WEB_PAGE page) {
    return "file:///" + getActiveFolderPath(context) + page.path;
  }

  /**
   * Download the web page that will be used for next time
   *
   * @param context Context
   * @param listener Listenser
   */
  public static void downloadWebPage(final Context context, final Listener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        VersionResponse versionResponse = PreferenceUtil.getDuplicateVersionResponse(context);
        String filePath;
        int version;

        if (versionResponse != null) {
          if (versionResponse.downloadZipFile != null) {
            filePath = "https://webdata.example/app_data/webpagedata/web.zip";
            version = versionResponse.downloadZipFile.zipVersion;
            LogUtil.debug("WebPage", "getWebPage#run file path=" + filePath + " version=" + version);
          } else {
            if (listener != null) listener.onResult(resultDownloadFailed);
            return;
          }
        } else {
          if (listener != null) listener.onResult(resultDownloadFailed);
          return;
        }

        int result = resultSuccess;
        File zipDir = getZipDir(context);
        if (!zipDir.exists()) {
          zipDir.mkdirs();
        }
        File zipFile = new File(zipDir, getZipFileName(context, version));

        HttpURLConnection con = null;
        try {
          URL url = new URL(filePath);
          String userAgent = DezillaApplication.getUserAgent(context, null);
          con = (HttpURLConnection) url.openConnection();
          con.addRequestProperty("User-Agent", userAgent);
          con.setConnectTimeout(32000);
          con.setRequestMethod("GET");
          con.connect();

          if (zipFile.exists()) {
            zipFile.delete();
          }
          zipFile.createNewFile();

          try (
              FileOutputStream out = new FileOutputStream(zipFile);
              InputStream src = con.getInputStream();
          ) {
            byte[] buff = new byte[4096];
            int size;
            while ((size = src.read(buff)) > 0) {
              out.write(buff, 0, size);
            }
            LogUtil.debug("WebPage", "getWebPage#run : download success");
          } catch (IOException e) {
            LogUtil.exception("WebPage", "getWebPage#run : ", e);
            zipFile.delete();
            result = resultDownloadFailed;
          }
        } catch (IOException e) {
          LogUtil.exception("WebPage", "getWebPage#run : ", e);
          zipFile.delete();
          result = resultDownloadFailed;
        } finally {
          if (con != null) {
            con.disconnect();
          }
        }
        if (listener != null) listener.onResult(result);
      }
    }).start();
  }

  /**
   * Get zip file name
   *
   * @param context Context
   * @param version Zip version
   * @return Zip filename
   */
  public static String getZipFileName(Context context, int version) {
    return String.format("web_%d.zip", version);
  }

  /**
   * Get the zip file path
   *
   * @param context Context
   * @return Zip file path
   */
  public static File getZipDir(Context context) {
    return new File(context.getFilesDir(), "web_zip");
  }

  /**
   * Check whether an assets web page needs to be extracted
   *
   * @param context Context
   * @return true if the assets web page needs to be extracted
   */
  public static boolean isAssetsExtractionNeeded(Context context) {
    int version = PreferenceUtil.getWebPageVersion(context);
    File topPath = new File(getActiveFolderPath(context) + JsLinkWebView.WEB_PAGE.APP_TOP.path);
    return (version < 106 || !topPath.exists());
  }

  /**
   * Check whether the web page downloaded and stored exists
   *
   * @param context Context
   * @return true if web page downloaded and stored exists
   */
  public static boolean hasPendingExtraction(Context context) {
    int currentVersion = PreferenceUtil.getWebPageVersion(context);
    int latestVersion = getLatestZipVersion(context);
    if (currentVersion < latestVersion) {
      return true;
    } else {
      if (latestVersion != noVersion) {
        FileUtil.deleteRecursively(getZipDir(context));
      }
      return false;
    }
  }

  /**
   * Check to see if the following web page is to be downloaded
   *
   * @param context Context
   * @return true if the following web page is to be downloaded
   */
  public static boolean shouldDownloadWebPage(Context context) {
    VersionResponse versionResponse = PreferenceUtil.getDuplicateVersionResponse(context);
    if (versionResponse != null) {
      if (versionResponse.downloadZipFile != null) {
        int appVersion = 10781000;
        int apkMinVersion = versionResponse.downloadZipFile.appVersionAndroidGP;
        if (appVersion >= apkMinVersion) {
          if (apkMinVersion >= 0) {
            int zipVersion = versionResponse.downloadZipFile.zipVersion;
            int currentVersion = PreferenceUtil.getWebPageVersion(context);
            int latestVersion = getLatestZipVersion(context);
            if (currentVersion < zipVersion && 106 < zipVersion && latestVersion < zipVersion) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Swap over the web page path
   *
   * @param context Context
   */
  public static void switchWebPagePath(Context context) {
    PreferenceUtil.setWebPagePath(context, getInactiveFolderName(context));
    LogUtil.debug("WebPage", "switchWebPagePath : new folder=" + getActiveFolderName(context));
  }
}
