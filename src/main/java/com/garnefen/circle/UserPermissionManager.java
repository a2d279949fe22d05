/*
 * Decides whether the current user may perform a named UI action by matching a permission name
 * against two in-memory lists. One is a guest list, consulted when not logged in or while an
 * account merge is pending. The other is a user list whose entries carry a level, and only level 1
 * allows the action. init fills both lists with local defaults, then starts a background thread
 * that opens the local database, swaps in any cached rows and refreshes from the server through
 * login or fetchPermissions, both of which end in savePermissions. Database access is serialized
 * on a shared lock. The context set by init is needed for string lookups and dialogs.
 */
package com.garnefen.circle;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.utils.DialogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserPermissionManager {

	/**
	 * Replaced as a whole reference by the loader thread and read without the lock by the check
	 * methods; volatile makes each newly assigned list visible to those readers.
	 */
	private static volatile ArrayList<PageDataInfo.UserPermissionInfo> userPermissions;
	/**
	 * Built once in init; for these entries only the name is compared, and any match blocks the
	 * action whatever its level field holds.
	 */
	private static ArrayList<PageDataInfo.UserPermissionInfo> guestPermissions;
	private static Context context;

	/**
	 * Guards creation of dbHelper and every query or write made through it, so the loader thread
	 * and callers of savePermissions do not use the database at the same time.
	 */
	private static final Object lock = new Object();
	protected static LoginUserInfoDBHelper dbHelper;
	protected static String tableName = "user_info";

	/**
	 * Must run before any check method, since those dereference context and both lists. The thread
	 * is created here but started only after both lists are filled, so cached or server data it
	 * loads cannot be overwritten by the defaults below.
	 */
	public static void init(Context cont) {
		context = cont;

		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				openDatabase();
				loadCachedPermissions();
				// A logged-in user with the merge flag set is refreshed through token login, which
				// also recomputes that flag; everyone else gets the plain permission list request.
				if (Configure.isMergeUser() && Configure.isLoggedIn()) {
					login(Configure.getUid(), Configure.getToken());
				} else {
					fetchPermissions();
				}
			}
		});

		// Default restrictions for logged-in users until the server list is loaded
		userPermissions = new ArrayList<PageDataInfo.UserPermissionInfo>();
		// Every default has level 0, so checkPermissionOrPrompt denies each of these actions and
		// shows the improve-info prompt until a cached or server list replaces this one.
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.语音群聊), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.丘比特滑动), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.打招呼), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.去Ta空间), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.用户秀评论), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子点赞), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子评论), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子发帖), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子回帖), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.加入圈子), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.搜索), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.添加tag), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.创建圈子), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.用户秀_点赞), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.更多), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.发布用户秀), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));
		userPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.我的编辑), 0,context.getString(R.string.improve_personal_info_can_see_and_operate_more)));


		// Actions that require logging in
		guestPermissions = new ArrayList<PageDataInfo.UserPermissionInfo>();
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.去Ta空间), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.用户秀_点赞), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.用户秀评论), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.发布用户秀), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.遇见_点头像), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.秀_点击活动标签), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.秀_点击评论用户昵称), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.遇见_用户秀_更多), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.用户秀_举报), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.话题页_点击参与), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.秀详情_点赞), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.秀详情_发布者头像), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.秀详情_点击评论), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.活动详情页_点击立即参与), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.活动详情_头像), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子主页_点击列表上的头像), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子评论), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.帖子详情_帖子收藏), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.帖子详情_点击添加图片), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.帖子详情_点击表情按钮), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.帖子详情_点击评论输入框), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子回帖), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子点赞), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.帖子详情_回帖_点更多), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.活动详情_活动作品_点赞), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.圈子首页_圈子主页_帖子主页_点击右上角___), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.活动详情_点击进入圈子), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.帖子详情_点击进入圈子), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.秀详情_点击评论用户昵称), 0,context.getString(R.string.login_can_see_and_operate_more)));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.被别人访问的主页_关注), 0,context.getString(R.string.login_can_see_and_operate_more)));
		// These entries carry an inline message instead of a resource. Repeated names make no
		// difference to the result, because lookups stop at the first match.
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.遇见_搜索), 0,"登录后\n才能查看和操作更多哦！"));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.查看大图保存图片), 0,"登录后\n才能查看和操作更多哦！"));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.被别人访问的主页_关注), 0,"登录后\n才能查看和操作更多哦！"));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.遇见_搜索), 0,"登录后\n才能查看和操作更多哦！"));
		guestPermissions.add(new PageDataInfo.UserPermissionInfo(context.getString(R.string.查看大图保存图片), 0,"登录后\n才能查看和操作更多哦！"));

		loader.start();
	}

	/**
	 * After this, showGuestDialog shows nothing, and the int-based check, which resolves its
	 * resource through context, needs init to run again first.
	 */
	public static void clearContext() {
		context = null;
	}

	public static boolean checkPermission(int resourceId) {
		return checkPermissionOrPrompt(resourceId, null, null, null);
	}

	/**
	 * The resource id is resolved to a name and then checked in up to three stages. Example: a
	 * guest whose name is in guestPermissions gets the login dialog and false. A logged-in
	 * non-merge user whose name has level 0 in userPermissions gets the guest dialog and false;
	 * with level 1 the result is true, and a name in neither list is also true.
	 */
	public static boolean checkPermissionOrPrompt(int resourceId, String customMessage, String params, String cancelMsg) {
		String role = Configure.getUserRole();
		String permission = context.getString(resourceId);
		boolean isAllowed = true;
		if (!Configure.isLoggedIn()) {
			for(PageDataInfo.UserPermissionInfo per : guestPermissions) {
				if (per.permissionName.equals(permission)) {
					onBlockedAction(TextUtils.isEmpty(customMessage) ? per.permissionDesc : customMessage,params,cancelMsg);
					return false;
				}
			}
		} else {
			// A user still to be merged must refresh the account data first
			if(Configure.isMergeUser()) {
				// Any guest-listed action is refused for a pending-merge user, and the refresh
				// flow runs instead of a dialog from this method.
				for(PageDataInfo.UserPermissionInfo per : guestPermissions) {
					if(per.permissionName.equals(permission)) {
						refreshUserData();
						return false;
					}
				}
			}
		}
		// Role "*" grants everything
		if(TextUtils.isEmpty(role) || !Configure.getUserRole().equals("*")) {
			for(PageDataInfo.UserPermissionInfo per : userPermissions) {
				if(per.permissionName.equals(permission)) {
					// Only level 1 allows; the break keeps the first matching entry, and a name
					// absent from the list leaves isAllowed at true.
					isAllowed = per.permissionLevel == 1;
					if(!isAllowed) {
						showGuestDialog(TextUtils.isEmpty(customMessage) ? per.permissionDesc : customMessage,params,cancelMsg);
					}
					break;
				}
			}
		}

		return isAllowed;
	}

	/**
	 * Compares the given text directly with guest entry names and ignores login state, so any
	 * match shows the login dialog and returns false.
	 */
	public static boolean checkGuestPermission(String desc) {
		boolean isAllowed = true;
		for(PageDataInfo.UserPermissionInfo per : guestPermissions) {
			if(per.permissionName.equals(desc)) {
				onBlockedAction(per.permissionDesc, null, null);
				isAllowed = false;
				break;
			}
		}
		return isAllowed;
	}

	private static void refreshUserData() {
		// && binds tighter than ||, so user data is reloaded when the role is not "*" and no
		// cached permissions exist, or when no diffUserInfo is held; otherwise the merge dialog is
		// shown. loadCachedPermissions also replaces userPermissions when the table has rows.
		if(!Configure.getUserRole().equals("*") && !loadCachedPermissions() || CommunityLayout.instance.diffUserInfo == null) {
			DialogUtils.showTipsDuration(CommunityLayout.appContext,"正在刷新用户数据",0);
			CommunityLayout.instance.loadLoginInfo(Configure.getUid(),Configure.getToken());
		} else {
			CommunityLayout.instance.showMergeDialog(CommunityLayout.instance.diffUserInfo);
		}
	}

	/**
	 * Not a pure query: when the table has rows, they also replace the in-memory user list.
	 */
	public static boolean hasCachedPermissions() {
		return loadCachedPermissions();
	}

	public static boolean checkPermission(String desc){
		return checkPermissionByName(desc, null, null, null);
	}

	/**
	 * Runs only the user-list stage, with no guest or merge check. It returns true for role "*"
	 * and for names not in the list, and false with a dialog only for a listed name whose level is
	 * not 1.
	 */
	public static boolean checkPermissionByName(String desc,String customMessage,String params, String cancelMsg) {
		String role = Configure.getUserRole();
		if(TextUtils.isEmpty(role) || !Configure.getUserRole().equals("*")) {
			for(PageDataInfo.UserPermissionInfo per : userPermissions) {
				if(per.permissionName.equals(desc)) {
					boolean isAllowed = per.permissionLevel == 1;
					if(!isAllowed) {
						showGuestDialog(TextUtils.isEmpty(customMessage) ? per.permissionDesc : customMessage,params,cancelMsg);
					}
					return isAllowed;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Empty texts fall back to the built-in message and button labels. Confirm records an event
	 * and opens the attach URL saved by fetchPermissions, if any. Cancel records an event and
	 * dismisses, and a touch outside also closes the dialog.
	 */
	private static void showGuestDialog(String msg, String params, String cancelMsg) {
		if (context != null) {
			final CustomGenericDialog dialog = new CustomGenericDialog(context);
			dialog.setTitleAndMessage("", TextUtils.isEmpty(msg) ? "要完善个人信息\n才能查看和操作更多哦！" : msg);
			dialog.setConfirmButton(TextUtils.isEmpty(params) ? "立即完善" : params, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TongJi.trackEventById(R.integer.游客模式_确定);
					String attach = Configure.getAttach();
					if(!TextUtils.isEmpty(attach)) {
						CommunityLayout.instance.handleUrl(attach);
					}
				}
			});
			dialog.setCancelButton(TextUtils.isEmpty(cancelMsg) ? "取消" : cancelMsg, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TongJi.trackEventById(R.integer.游客模式_取消按钮);
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	private static void onBlockedAction(String msg, String params, String cancelMsg) {
		// Delegates to the login dialog of the shared CommunityLayout instance.
		CommunityLayout.instance.showLoginDialog();
	}

	/**
	 * Called from the loader thread in init. A diff of type 1 sets the merge flag; any other type
	 * or no diff clears it, and the config is saved before the returned permissions are stored. A
	 * null result or a nonzero errorCode changes nothing.
	 */
	public static void login(String uid, String token) {
		PageDataInfo.LoginInfo info = ReqData.loginWithToken(uid,token);
		if (info != null && info.errorCode == 0) {
			if(info.diffUsers != null && info.diffUsers.diffType == 1) {
				Configure.setMergeUser("1");
				Configure.saveConfig(context);
			} else {
				Configure.setMergeUser("0");
				Configure.saveConfig(context);
			}
			savePermissions(info.permissions);
		}
	}

	private static void openDatabase() {
		synchronized (lock) {
			dbHelper = new LoginUserInfoDBHelper(context, tableName, null, 1);
		}
	}

	/**
	 * Returns true only when the permission table yields at least one row, and in that case the
	 * rows become the user list. With no helper, a null cursor or an empty table, it returns false
	 * and leaves the current list in place.
	 */
	private static boolean loadCachedPermissions() {
		if (dbHelper != null) {
			synchronized (lock) {
				Cursor cursor = dbHelper.getReadableDatabase().query(LoginUserInfoDBHelper.permissionTable, null,
						null, null, null, null, null, null);
				if (cursor != null) {
					ArrayList<PageDataInfo.UserPermissionInfo> permissionInfos = readPermissions(cursor);
					cursor.close();
					if(permissionInfos != null && permissionInfos.size() > 0) {
						userPermissions = permissionInfos;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Fields are matched by column name, so column order does not matter and unrecognised columns
	 * are skipped. A field whose column is absent keeps the value given by the no-arg constructor.
	 * An empty cursor yields an empty list.
	 */
	private static ArrayList<PageDataInfo.UserPermissionInfo> readPermissions(Cursor cursor) {
		ArrayList<PageDataInfo.UserPermissionInfo> permissions = new ArrayList<PageDataInfo.UserPermissionInfo>();
		cursor.moveToFirst();
		int columnCount = cursor.getColumnCount();
		PageDataInfo.UserPermissionInfo permission;
		String column;
		while (!cursor.isAfterLast()) {
			permission = new PageDataInfo.UserPermissionInfo();
			for (int i = 0; i < columnCount; i++) {
				column = cursor.getColumnName(i);
				if (column.equals(LoginUserInfoDBHelper.pIdColumn)) {
					permission.permissionName = cursor.getString(i);
				}
				if (column.equals(LoginUserInfoDBHelper.allowColumn)) {
					permission.permissionLevel = cursor.getInt(i);
				}
				if (column.equals(LoginUserInfoDBHelper.deauthTextColumn)) {
					permission.permissionDesc = cursor.getString(i);
				}
			}
			if(permission != null) {
				permissions.add(permission);
			}
			cursor.moveToNext();
		}
		return permissions;
	}

	public static void fetchPermissions() {
		// Sends an empty JSON body. Role and attach are overwritten only when the response has
		// non-empty values, so earlier values survive a response without them. The config is saved
		// in either case.
		PageDataInfo.PermissionListInfo info = ServiceUtils.getPermissionList(new JSONObject());
		if (info != null) {
			if (!TextUtils.isEmpty(info.role)) {
				Configure.setUserRole(info.role);
			}
			if (!TextUtils.isEmpty(info.attach)) {
				Configure.setAttach(info.attach);
			}
			Configure.saveConfig(context);
			savePermissions(info.permissions);
		}
	}


	/**
	 * A null list is ignored. The new list is published to readers before any row is written, so
	 * checks see it at once. Rows already stored but missing from the new list are not deleted.
	 */
	public static void savePermissions(ArrayList<PageDataInfo.UserPermissionInfo> list) {
		if(list != null) {
			userPermissions = list;
			for(PageDataInfo.UserPermissionInfo info : userPermissions) {
				synchronized (lock) {
					if (dbHelper != null) {
						try {
							// The statement names no columns, so the table's column order must be
							// name, level, description to match the bound values. A write that
							// throws is printed and skipped, and the remaining rows are still
							// written.
							String sql = "insert or replace into " + LoginUserInfoDBHelper.permissionTable
							+ " VALUES(?, ?, ?)";
							dbHelper.getWritableDatabase().execSQL(sql,
									new Object[]{String.valueOf(info.permissionName), info.permissionLevel, info.permissionDesc});
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
