/*
 * Gathers the table names, column names, and create and drop SQL for four local tables: notices,
 * tasks, sign records and GPS records. Each nested class builds its CREATE statement from its own
 * column constants, so queries should use the same constants to match the stored names exactly.
 * DataBaseHelper runs the CREATE strings for a new database and runs the DROP strings before
 * rebuilding on upgrade.
 */
package com.telmenix.wash.db;

public class TableHelper {

	/**
	 * 公告栏表
	 */
	public class NoticeTable {

		public static final String TABLENAME = "NoticeTable"; 
		/**
		 * Named _id because Android's cursor adapters look up the row id under that column name;
		 * AUTOINCREMENT in the create SQL keeps ids from being reused after deletes.
		 */
		public static final String INFO_ID = "_id";// sqlite自增...
		public static final String USERID = "userId";// 用户ID
		public static final String NOTICEID = "noticeId";// 公告栏ID
		public static final String CREATER = "creater";// 创建人
		public static final String TITLE = "title"; // 标题
		public static final String CONTENT = "content"; // 内容
		public static final String VALIDITY = "validity"; // 有效期
		public static final String CREATETIME = "createTime"; // 创建时间
		public static final String NOTICENO = "noticeNo"; // 公告编号
		public static final String NOTICETYPE = "noticeType"; // 公告类型
		public static final String DEPARTMENT = "department"; // 接受部门
		/**
		 * State and noticeId are the only INTEGER columns here besides _id; all other fields,
		 * times included, are TEXT.
		 */
		public static final String STATE = "state"; // 状态
		public static final String IMAGE = "image"; // 公告图片
		public static final String READTIME = "readtime"; // 阅读时间

		/**
		 * No space separates the table name from the column list, and SQLite accepts this. The
		 * image column defaults to an empty string, so a row inserted without an image reads back
		 * '' rather than null.
		 */
		public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ "("
				+ INFO_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ USERID
				+ " TEXT,"
				+ NOTICEID
				+ " INTEGER,"
				+ CREATER
				+ " TEXT,"
				+ TITLE
				+ " TEXT,"
				+ CONTENT
				+ " TEXT,"
				+ VALIDITY
				+ " TEXT,"
				+ CREATETIME
				+ " TEXT,"
				+ NOTICENO
				+ " TEXT,"
				+ NOTICETYPE
				+ " TEXT,"
				+ DEPARTMENT
				+ " TEXT,"
				+ STATE
				+ " INTEGER,"
				+ IMAGE
				+ " TEXT DEFAULT ''," + READTIME + " TEXT)";
		/**
		 * Drops only this table; IF EXISTS keeps the statement from failing when the table was
		 * never created.
		 */
		public static final String DELETETABLESQL = "DROP TABLE IF EXISTS "
				+ TABLENAME;

	}

	/**
	 * 任务表
	 */
	public class TaskTable {

		public static final String TABLENAME = "TaskTable"; // 表名
		public static final String INFO_ID = "_id";// sqlite自增...
		public static final String USERID = "userId";// 用户ID
		public static final String TASKID = "taskid"; // 任务编号
		public static final String STOREID = "storeid"; // 门店编号
		/**
		 * The stored column name is this string value, so hand-written SQL must repeat it exactly
		 * as spelled here.
		 */
		public static final String STORETYPE = "storetpye"; // 门店类型
		public static final String STORENAME = "storeName"; // 门店名称
		public static final String ADDRESS = "address"; // 门店地址
		/**
		 * Coordinates are declared TEXT, so SQLite stores numbers written here as text and
		 * compares them as strings in queries.
		 */
		public static final String LAT = "lat"; // 纬度
		public static final String LON = "lon"; // 经度
		public static final String MINUTE = "minute";
		public static final String CONTACTNAME = "contactName"; // 联系人名称
		public static final String PHONE = "phone"; // 联系人电话
		public static final String TYPE = "type"; // 类型
		public static final String ARRIVAL_END_TIME = "arrival_end_time"; // 到达截止时间
		public static final String SIGNINTIME = "sign_in_time"; // 拜访标识时间
		public static final String SIGNRETURNTIME = "sign_return_time"; // 返回标识时间
		public static final String VISITTIME = "visitTime"; // 计划拜访时间
		public static final String MEMO1 = "memo1"; // 备用字段1
		public static final String MEMO2 = "memo2"; // 备用字段2
		public static final String PLAN_LEAVE_TIME = "plan_leave_time"; // 计划离店时间
		public static final String PLAN_REACH_TIME = "plan_reach_time"; // 计划到店时间
		public static final String TASK_DESC = "task_desc"; // 任务描述
		public static final String STATUS = "status"; // 任务状态

		/**
		 * Only taskid and status are INTEGER; every other column except _id, times and coordinates
		 * included, is TEXT.
		 */
		public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ " ("
				+ INFO_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ USERID
				+ " TEXT,"
				+ TASKID
				+ " INTEGER,"
				+ STOREID
				+ " TEXT,"
				+ STORETYPE
				+ " TEXT,"
				+ STORENAME
				+ " TEXT,"
				+ ADDRESS
				+ " TEXT," 
				+ LAT
				+ " TEXT,"
				+ LON
				+ " TEXT,"
				+ MINUTE
				+ " TEXT," 
				+ CONTACTNAME
				+ " TEXT," 
				+ PHONE
				+ " TEXT,"
				+ TYPE
				+ " TEXT," 
				+ ARRIVAL_END_TIME
				+ " TEXT,"
				+ SIGNINTIME
				+ " TEXT,"
				+ SIGNRETURNTIME
				+ " TEXT,"
				+ VISITTIME
				+ " TEXT,"
				+ MEMO1
				+ " TEXT,"
				+ MEMO2
				+ " TEXT,"
				+ PLAN_LEAVE_TIME
				+ " TEXT,"
				+ PLAN_REACH_TIME
				+ " TEXT,"
				+ TASK_DESC
				+ " TEXT,"
				+ STATUS + " INTEGER )";
		/**
		 * Run by the upgrade before the create string, so the table is rebuilt with this schema.
		 */
		public static final String DELETETABLESQL = "DROP TABLE IF EXISTS "
				+ TABLENAME;
	}

	/**
	 * 签到表
	 */
	public class SignTable {

		public static final String TABLENAME = "SignTable"; // 表名
		public static final String INFO_ID = "_id";// sqlite自增...
		public static final String USERID = "userId";// 用户ID
		/**
		 * Uses the same taskid column name as TaskTable, so sign rows can be joined to their task
		 * on it.
		 */
		public static final String TASKID = "taskid"; // 任务编号
		public static final String OPERATEID = "operateId"; // 操作id
		public static final String OPERATEMESSAGE = "operateMessage"; // 操作说明
		public static final String COLLECTTIME = "collectTime"; // 采集时间
		public static final String ADDRESS = "address"; // 地址
		public static final String COLLECTADDRESS = "collectAddress"; // 采集地址
		/**
		 * Standard and collected coordinates sit side by side as TEXT columns; distance is kept in
		 * its own INTEGER column.
		 */
		public static final String LAT = "lat"; // 标准纬度
		public static final String COLLECTLAT = "collectLat"; // 采集纬度
		public static final String LON = "lon"; // 标准经度
		public static final String COLLECTLON = "collectLon"; // 采集经度
		public static final String TIME = "time"; // 所需时间
		public static final String DISTANCE = "distance"; // 距离
		public static final String TYPE = "type"; // 采集地址类型
		public static final String IMSI = "IMSI"; // IMSI
		public static final String IMEI = "IMEI"; // IMEI
		/**
		 * Defaults to the text NOIMAGE, so a row inserted without a path can be recognised by that
		 * marker instead of by null.
		 */
		public static final String IMAGEURL = "imageUrl"; // 证明文件路径
		public static final String STATE = "state"; // 是否更新中

		/**
		 * taskid, operateId, distance, type and state are INTEGER; all other columns except _id
		 * are TEXT.
		 */
		public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ " ("
				+ INFO_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ USERID
				+ " TEXT,"
				+ TASKID
				+ " INTEGER,"
				+ OPERATEID
				+ " INTEGER,"
				+ OPERATEMESSAGE
				+ " TEXT,"
				+ COLLECTTIME
				+ " TEXT,"
				+ ADDRESS
				+ " TEXT,"
				+ COLLECTADDRESS
				+ " TEXT,"
				+ LAT + " TEXT," + COLLECTLAT + " TEXT," + LON + " TEXT,"
				+ COLLECTLON + " TEXT," + TIME + " TEXT," + DISTANCE
				+ " INTEGER," + TYPE + " INTEGER," + IMSI + " TEXT," + IMEI
				+ " TEXT,"
				+ IMAGEURL
				+ " TEXT DEFAULT 'NOIMAGE',"
				+ STATE
				+ " INTEGER )";
		public static final String DELETETABLESQL = "DROP TABLE IF EXISTS "
				+ TABLENAME;

	}

	/**
	 * GPS记录表
	 */
	public class LocationTable {

		public static final String TABLENAME = "LocationTable"; // 表名
		public static final String INFO_ID = "_id";// sqlite自增...
		public static final String USERID = "userId";// 用户ID
		/**
		 * The create SQL lists IMEI before IMSI, unlike SignTable; column order matters only to
		 * code that reads cursor columns by index.
		 */
		public static final String IMEI = "IMEI"; // IMEI
		public static final String IMSI = "IMSI"; // IMSI
		public static final String DIRECTION = "direction"; // 方向
		public static final String ELEVATION = "elevation"; // 海拔
		public static final String LAT = "lat"; // 纬度
		public static final String LON = "lon"; // 经度
		public static final String ADDRESS = "address"; // 定位地址
		public static final String POSTTIME = "postTime"; // 发送时间
		public static final String SPEED = "speed"; // 速度
		/**
		 * type is TEXT here, while SignTable's type is INTEGER, so the same column name holds
		 * differently typed values across tables.
		 */
		public static final String TYPE = "type"; // 类型
		public static final String VERSION = "version"; // 版本
		public static final String ACCURACY = "accuracy"; // 精度
		public static final String STATE = "state"; // 状态

		/**
		 * Every column except _id and state is TEXT, including speed, accuracy and elevation.
		 */
		public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLENAME
				+ " ("
				+ INFO_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ USERID
				+ " TEXT,"
				+ IMEI
				+ " TEXT,"
				+ IMSI
				+ " TEXT,"
				+ DIRECTION
				+ " TEXT,"
				+ ELEVATION
				+ " TEXT,"
				+ LAT
				+ " TEXT,"
				+ LON
				+ " TEXT,"
				+ ADDRESS
				+ " TEXT,"
				+ POSTTIME
				+ " TEXT,"
				+ SPEED
				+ " TEXT,"
				+ TYPE
				+ " TEXT,"
				+ VERSION
				+ " TEXT,"
				+ ACCURACY + " TEXT," + STATE + " INTEGER )";
		/**
		 * Dropped last of the four in DataBaseHelper's upgrade, just before all the tables are
		 * created again.
		 */
		public static final String DELETETABLESQL = "DROP TABLE IF EXISTS "
				+ TABLENAME;

	}

}
