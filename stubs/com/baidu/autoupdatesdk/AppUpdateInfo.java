// Stand-in for Baidu's auto-update SDK: an available update (never made here, as no update is found).
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
}
