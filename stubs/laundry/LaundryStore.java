// Replacement of the app's laundry back end (userappserver-web) for local runs and tests: its in-memory state and rules.
package laundry;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the back end keeps (users and SMS codes, addresses, orders, balances, coupons and their
 * locks) and the rules of each /userappserver-web/&lt;path&gt;.do call. Starts from the seed and
 * changes only through {@link #call}.
 */
class LaundryStore {

	// Const.OrderStatus: 20 is a live order, 40/60 cancelled
	static final int STATUS_NORMAL = 20;
	static final int STATUS_USER_CANCEL = 40;
	static final int STATUS_SYSTEM_CANCEL = 60;
	// Const.OrderStep
	static final int STEP_FETCH = 20;
	static final int STEP_FINISHED = 80;
	// Const.CouponStatus
	static final int COUPON_INIT = 0;
	static final int COUPON_AVAILABLE = 1;
	static final int COUPON_LOCKED = 2;
	static final int COUPON_USED = 3;
	static final int COUPON_OVERDUE = 4;
	// coupon types: 1 one-yuan wash coupon, 2 red packet
	static final int TYPE_YIYUAN = 1;
	static final int TYPE_HONGBAO = 2;
	// pay types sent by PayConfirmReq
	static final String PAY_BALANCE = "1";
	static final String PAY_ALIPAY = "3";
	static final String PAY_COUPON = "9";
	static final String PAY_WEPAY = "10";

	static final String PREFIX = "http://api.laundry.example/userappserver-web/";

	// ---- seed / state shapes ----
	static class Seed {
		List<Product> products;
		List<Tier> tiers;
		AppInfo app;
		Campaign campaign;
		AlipayInfo alipay;
		WepayConf wepay;
		List<User> users;
	}

	static class Product {
		int prId;
		String prName;
		int caId;
		String caName;
		int clId;
		String clName;
		int prType;
		String prMarketPrice;
		String prSalesPrice;
	}

	static class Tier {
		int prType;
		String price;
	}

	static class AppInfo {
		String appType;
		int latestVersionCode;
		String latestVersionName;
		int forceBelowVersionCode;
		String apkName;
	}

	static class Campaign {
		boolean open;
		String marketingId;
		String title;
		String marketingUrl;
		String amount;
		String expDate;
	}

	static class AlipayInfo {
		String reqCode;
		String partner;
		String seller;
	}

	static class WepayConf {
		String partnerId;
		String key;
	}

	static class User {
		String userId;
		String phone;
		BigDecimal balance;
		List<Addr> addresses;
		List<CouponRec> coupons;
		List<OrderRec> orders;
		List<String> claimedCampaigns;
	}

	static class Addr {
		String id;
		String address;
		String consigneeMpNo;
		boolean defaultFlag;
	}

	static class CouponRec {
		String couponNo;
		int type;
		int status;
		String denomination;
		String expDate;
		String lockRef;
	}

	static class OrderRec {
		String orderNumber;
		String orderTime;
		String address;
		String mpNo;
		String expectTime;
		String userRemark;
		String cancelReason;
		int orderStatus;
		int orderStep;
		int payStatus;
		List<Item> items;
	}

	static class Item {
		int prId;
		int num;
	}

	/** One answer: {"succFlag":..,"msg":..,"data":..}. */
	static class Result {
		final boolean succFlag;
		final String msg;
		final Object data;

		Result(boolean succFlag, String msg, Object data) {
			this.succFlag = succFlag;
			this.msg = msg;
			this.data = data;
		}
	}

	/** Wrong input: becomes succFlag false with this message. */
	static class Refused extends Exception {
		private static final long serialVersionUID = 1L;

		Refused(String msg) {
			super(msg);
		}
	}

	final Seed seed;
	final Map<String, User> usersById = new LinkedHashMap<String, User>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<Integer, Product> productsById = new LinkedHashMap<Integer, Product>();
	final KeyPair alipayKeys;
	final SecureRandom random = new SecureRandom();
	int nextUserId = 10001;
	int nextAddrId = 1;
	int nextCouponNo = 9001;
	int orderSeq = 1;

	LaundryStore() {
		InputStream in = LaundryStore.class.getResourceAsStream("/laundry/seed.json");
		if (in == null) {
			throw new IllegalStateException("/laundry/seed.json not on the class path");
		}
		seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		for (Product p : seed.products) {
			productsById.put(p.prId, p);
		}
		for (User u : seed.users) {
			if (u.balance == null) u.balance = BigDecimal.ZERO;
			if (u.addresses == null) u.addresses = new ArrayList<Addr>();
			if (u.coupons == null) u.coupons = new ArrayList<CouponRec>();
			if (u.orders == null) u.orders = new ArrayList<OrderRec>();
			if (u.claimedCampaigns == null) u.claimedCampaigns = new ArrayList<String>();
			usersById.put(u.userId, u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
			for (Addr a : u.addresses) {
				nextAddrId = Math.max(nextAddrId, Integer.parseInt(a.id) + 1);
			}
			for (OrderRec o : u.orders) {
				if (o.mpNo == null) o.mpNo = u.phone;
				if (o.items == null) o.items = new ArrayList<Item>();
			}
		}
		// This stub makes a new 1024-bit RSA key pair on every start and hands out its private
		// half as the Alipay merchant key. Alipay checks signatures only against the public key
		// registered for the merchant, so anything signed with this key will not verify at Alipay.
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024, random);
			alipayKeys = gen.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs one call; path is the part between /userappserver-web/ and .do. Null for a path the
	 * back end does not have.
	 */
	synchronized Result call(String path, Map<String, String> p) {
		try {
			switch (path) {
			case "sms/sendSmForVerifyMobliePhone":
				return sendSms(p);
			case "register/registerUser":
				return registerUser(p);
			case "userAddress/getUserAddressAll":
				return getUserAddressAll(p);
			case "userAddress/addUserAddress":
				return addUserAddress(p);
			case "userAddress/updateUserAddress":
				return updateUserAddress(p);
			case "userAddress/deleteUserAddress":
				return deleteUserAddress(p);
			case "order/oneKeyOrder":
				return oneKeyOrder(p);
			case "order/pagingQueryOrder":
				return pagingQueryOrder(p);
			case "order/queryOrderDetail":
				return queryOrderDetail(p);
			case "order/queryRecentlyOrderDetail":
				return queryRecentlyOrderDetail(p);
			case "order/cancelOrder":
				return cancelOrder(p);
			case "order/deleteOrder":
				return deleteOrder(p);
			case "balance/queryBalance":
				return queryBalance(p);
			case "coupon/queryCoupon":
				return queryCoupon(p);
			case "coupon/queryValidCoupon":
				return queryValidCoupon(p);
			case "coupon/lockCoupon":
				return lockCoupon(p);
			case "coupon/unLockCoupon":
				return unLockCoupon(p);
			case "coupon/queryMarketing":
				return queryMarketing(p);
			case "pay/payConfirm":
				return payConfirm(p);
			case "pay/getPrePayId":
				return getPrePayId(p);
			case "key/skAlipay":
				return skAlipay(p);
			case "washPrice/getAllWashPriceList":
				return getAllWashPriceList();
			case "washPrice/getAllWashPriceListForPrice":
				return getAllWashPriceListForPrice();
			case "upgrade/checkUpgrade":
				return checkUpgrade(p);
			default:
				return null;
			}
		} catch (Refused e) {
			return new Result(false, e.getMessage(), null);
		}
	}

	static Result ok(Object data) {
		return new Result(true, "成功", data);
	}

	// ---------------- users and SMS ----------------

	Result sendSms(Map<String, String> p) throws Refused {
		String mpNo = p.get("mpNo");
		if (mpNo == null || !mpNo.matches("1[3456789]\\d{9}")) {
			throw new Refused("手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mpNo, code);
		return ok(code);
	}

	Result registerUser(Map<String, String> p) throws Refused {
		String mpNo = p.get("mpNo");
		String code = smsCodes.get(mpNo);
		if (code == null) {
			throw new Refused("请先获取验证码");
		}
		if (!code.equals(p.get("checkCode"))) {
			throw new Refused("验证码错误");
		}
		smsCodes.remove(mpNo);
		User u = findUserByPhone(mpNo);
		if (u == null) {
			u = new User();
			u.userId = String.valueOf(nextUserId++);
			u.phone = mpNo;
			u.balance = BigDecimal.ZERO;
			u.addresses = new ArrayList<Addr>();
			u.coupons = new ArrayList<CouponRec>();
			u.orders = new ArrayList<OrderRec>();
			u.claimedCampaigns = new ArrayList<String>();
			usersById.put(u.userId, u);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userId", u.userId);
		return ok(data);
	}

	synchronized User findUserByPhone(String phone) {
		for (User u : usersById.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	User userById(Map<String, String> p) throws Refused {
		User u = usersById.get(p.get("userId"));
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	/** The coupon, balance and pay calls name the user by phone in "uname". */
	User userByUname(Map<String, String> p) throws Refused {
		User u = findUserByPhone(p.get("uname"));
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	// ---------------- addresses ----------------

	Result getUserAddressAll(Map<String, String> p) throws Refused {
		User u = userById(p);
		List<Object> list = new ArrayList<Object>();
		for (Addr a : u.addresses) {
			list.add(addrVo(a));
		}
		return ok(list);
	}

	Result addUserAddress(Map<String, String> p) throws Refused {
		User u = userById(p);
		Addr a = new Addr();
		a.id = String.valueOf(nextAddrId++);
		fillAddr(u, a, p);
		u.addresses.add(a);
		return ok(addrVo(a));
	}

	Result updateUserAddress(Map<String, String> p) throws Refused {
		User u = userById(p);
		Addr a = findAddr(u, p.get("id"));
		fillAddr(u, a, p);
		return ok(addrVo(a));
	}

	Result deleteUserAddress(Map<String, String> p) throws Refused {
		User u = userById(p);
		u.addresses.remove(findAddr(u, p.get("id")));
		return ok(null);
	}

	Addr findAddr(User u, String id) throws Refused {
		for (Addr a : u.addresses) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		throw new Refused("地址不存在");
	}

	/** Only one address of a user is the default one. */
	void fillAddr(User u, Addr a, Map<String, String> p) throws Refused {
		String address = trim(p.get("address"));
		if (address.isEmpty()) {
			throw new Refused("地址不能为空");
		}
		String consignee = trim(p.get("consigneeMpNo"));
		boolean isDefault = "true".equals(p.get("defaultFlag"));
		if (isDefault) {
			for (Addr other : u.addresses) {
				other.defaultFlag = false;
			}
		}
		a.address = address;
		a.consigneeMpNo = consignee.isEmpty() ? u.phone : consignee;
		a.defaultFlag = isDefault;
	}

	static Map<String, Object> addrVo(Addr a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", a.id);
		m.put("address", a.address);
		m.put("consigneeMpNo", a.consigneeMpNo);
		m.put("defaultFlag", a.defaultFlag);
		return m;
	}

	// ---------------- orders ----------------

	Result oneKeyOrder(Map<String, String> p) throws Refused {
		User u = userById(p);
		String address = trim(p.get("address"));
		if (address.isEmpty()) {
			throw new Refused("请填写取件地址");
		}
		String expectTime = trim(p.get("expectTime"));
		if (expectTime.isEmpty()) {
			throw new Refused("请选择取件时间");
		}
		try {
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expectTime);
		} catch (ParseException e) {
			throw new Refused("取件时间格式不正确");
		}
		Date now = new Date();
		OrderRec o = new OrderRec();
		o.orderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(now)
				+ String.format("%03d", orderSeq++ % 1000);
		o.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		o.address = address;
		String mpNo = trim(p.get("mpNo"));
		o.mpNo = mpNo.isEmpty() ? u.phone : mpNo;
		o.expectTime = expectTime;
		o.userRemark = trim(p.get("userRemark"));
		o.orderStatus = STATUS_NORMAL;
		o.orderStep = STEP_FETCH;
		o.payStatus = 0;
		o.items = new ArrayList<Item>();
		u.orders.add(o);
		return ok(orderVo(o));
	}

	/** The user's orders, newest first. */
	List<OrderRec> ordersNewestFirst(User u) {
		// orderTime decides; of two with the same time the one placed later comes first
		List<OrderRec> sorted = new ArrayList<OrderRec>(u.orders);
		Collections.reverse(sorted);
		Collections.sort(sorted, new Comparator<OrderRec>() {
			@Override
			public int compare(OrderRec a, OrderRec b) {
				return b.orderTime.compareTo(a.orderTime);
			}
		});
		return sorted;
	}

	Result pagingQueryOrder(Map<String, String> p) throws Refused {
		User u = userById(p);
		int pageSize = intParam(p, "pageSize");
		int pageNo = intParam(p, "pageNo");
		if (pageSize < 1 || pageNo < 1) {
			throw new Refused("分页参数不正确");
		}
		List<OrderRec> all = ordersNewestFirst(u);
		int pageCount = (all.size() + pageSize - 1) / pageSize;
		List<Object> page = new ArrayList<Object>();
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			page.add(orderVo(all.get(i)));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("pageNo", pageNo);
		data.put("pageSize", pageSize);
		data.put("pageCount", pageCount);
		data.put("totalCount", all.size());
		data.put("dataList", page);
		return ok(data);
	}

	Result queryOrderDetail(Map<String, String> p) throws Refused {
		User u = userById(p);
		return ok(orderDetail(findOrder(u, p.get("orderNumber"))));
	}

	/** The newest order that is not cancelled; data null when there is none. */
	Result queryRecentlyOrderDetail(Map<String, String> p) throws Refused {
		User u = userById(p);
		for (OrderRec o : ordersNewestFirst(u)) {
			if (o.orderStatus == STATUS_NORMAL) {
				return ok(orderDetail(o));
			}
		}
		return ok(null);
	}

	/** Only a live order whose clothes are not fetched yet can be cancelled. */
	Result cancelOrder(Map<String, String> p) throws Refused {
		User u = userById(p);
		OrderRec o = findOrder(u, p.get("orderNumber"));
		if (o.orderStatus != STATUS_NORMAL) {
			throw new Refused("订单已取消");
		}
		if (o.orderStep != STEP_FETCH) {
			throw new Refused("衣物已取走，订单不能取消");
		}
		String reason = trim(p.get("reasonDesc"));
		if (reason.isEmpty()) {
			throw new Refused("请填写取消原因");
		}
		o.orderStatus = STATUS_USER_CANCEL;
		o.cancelReason = reason;
		releaseLocks(u, o.orderNumber);
		return ok(orderVo(o));
	}

	/**
	 * orderNumber may list several numbers separated by commas; each gets its own result. Only
	 * finished or cancelled orders can be deleted.
	 */
	Result deleteOrder(Map<String, String> p) throws Refused {
		User u = userById(p);
		String numbers = trim(p.get("orderNumber"));
		if (numbers.isEmpty()) {
			throw new Refused("订单不存在");
		}
		List<Object> results = new ArrayList<Object>();
		String firstFail = null;
		for (String number : numbers.split(",")) {
			number = number.trim();
			OrderRec o = null;
			for (OrderRec each : u.orders) {
				if (each.orderNumber.equals(number)) {
					o = each;
				}
			}
			String msg;
			boolean deleted = false;
			if (o == null) {
				msg = "订单不存在";
			} else if (o.orderStep != STEP_FINISHED && o.orderStatus != STATUS_USER_CANCEL
					&& o.orderStatus != STATUS_SYSTEM_CANCEL) {
				msg = "订单未完成，不能删除";
			} else {
				u.orders.remove(o);
				deleted = true;
				msg = "删除成功";
			}
			if (!deleted && firstFail == null) {
				firstFail = msg;
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("orderNumber", number);
			r.put("succDeleteFlag", deleted);
			r.put("msg", msg);
			results.add(r);
		}
		if (firstFail != null) {
			return new Result(false, firstFail, results);
		}
		return ok(results);
	}

	OrderRec findOrder(User u, String orderNumber) throws Refused {
		for (OrderRec o : u.orders) {
			if (o.orderNumber.equals(orderNumber)) {
				return o;
			}
		}
		throw new Refused("订单不存在");
	}

	static String stepDesc(OrderRec o) {
		if (o.orderStatus == STATUS_USER_CANCEL) {
			return "用户已取消";
		}
		if (o.orderStatus == STATUS_SYSTEM_CANCEL) {
			return "系统已取消";
		}
		switch (o.orderStep) {
		case 20:
			return "等待上门取衣";
		case 30:
			return "衣物运送中";
		case 40:
			return "衣物已入库";
		case 50:
			return "正在清洗";
		case 60:
			return "清洗完成，已出库";
		case 70:
			return "正在送回";
		case 80:
			return "订单已完成";
		default:
			return "";
		}
	}

	static Map<String, Object> orderVo(OrderRec o) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("orderNumber", o.orderNumber);
		m.put("mpNo", o.mpNo);
		m.put("address", o.address);
		m.put("orderTime", o.orderTime);
		m.put("expectTime", o.expectTime);
		m.put("orderStatus", o.orderStatus);
		m.put("orderStep", o.orderStep);
		m.put("orderStepDesc", stepDesc(o));
		m.put("payStatus", o.payStatus);
		return m;
	}

	Map<String, Object> orderDetail(OrderRec o) {
		List<Object> items = new ArrayList<Object>();
		for (Item it : o.items) {
			Product pr = productsById.get(it.prId);
			BigDecimal price = new BigDecimal(pr.prSalesPrice);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("washItemName", pr.prName);
			m.put("price", pr.prSalesPrice);
			m.put("subtNum", String.valueOf(it.num));
			m.put("subtPrice", money(price.multiply(BigDecimal.valueOf(it.num))));
			items.add(m);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("orderSimpleVo", orderVo(o));
		d.put("washItemSubtVoList", items);
		d.put("totalPrice", money(orderTotal(o)));
		return d;
	}

	BigDecimal orderTotal(OrderRec o) {
		BigDecimal total = BigDecimal.ZERO;
		for (Item it : o.items) {
			Product pr = productsById.get(it.prId);
			total = total.add(new BigDecimal(pr.prSalesPrice).multiply(BigDecimal.valueOf(it.num)));
		}
		return total;
	}

	// ---------------- balance and coupons ----------------

	Result queryBalance(Map<String, String> p) throws Refused {
		User u = userByUname(p);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("amount", u.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		return ok(data);
	}

	/** The status a coupon shows: an unused coupon past its date is overdue. */
	static int statusOf(CouponRec c) {
		if ((c.status == COUPON_INIT || c.status == COUPON_AVAILABLE || c.status == COUPON_LOCKED)
				&& c.expDate != null
				&& c.expDate.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
			return COUPON_OVERDUE;
		}
		return c.status;
	}

	static boolean usable(CouponRec c) {
		int s = statusOf(c);
		return s == COUPON_INIT || s == COUPON_AVAILABLE;
	}

	Result queryCoupon(Map<String, String> p) throws Refused {
		User u = userByUname(p);
		List<Object> list = new ArrayList<Object>();
		for (CouponRec c : u.coupons) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("couponNo", c.couponNo);
			m.put("type", c.type);
			m.put("status", statusOf(c));
			m.put("denomination", c.denomination);
			m.put("expDate", c.expDate);
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("coupons", list);
		return ok(data);
	}

	/** validAmt: the usable red packets added up; coupons: the usable one-yuan coupons. */
	Result queryValidCoupon(Map<String, String> p) throws Refused {
		User u = userByUname(p);
		BigDecimal validAmt = BigDecimal.ZERO;
		List<Object> coupons = new ArrayList<Object>();
		for (CouponRec c : u.coupons) {
			if (!usable(c)) {
				continue;
			}
			if (c.type == TYPE_HONGBAO) {
				validAmt = validAmt.add(new BigDecimal(c.denomination));
			} else if (c.type == TYPE_YIYUAN) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("couponNo", c.couponNo);
				coupons.add(m);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("validAmt", money(validAmt));
		data.put("coupons", coupons);
		return ok(data);
	}

	/**
	 * type 1 locks the one-yuan coupon couponNo, type 2 locks enough red packets to cover amount;
	 * lockRef is the order they are held for.
	 */
	Result lockCoupon(Map<String, String> p) throws Refused {
		User u = userByUname(p);
		String lockRef = p.get("lockRef");
		OrderRec o = findOrder(u, lockRef);
		if (o.payStatus == 1) {
			throw new Refused("订单已支付");
		}
		String type = p.get("type");
		if (String.valueOf(TYPE_YIYUAN).equals(type)) {
			CouponRec c = findCoupon(u, p.get("couponNo"));
			if (c.type != TYPE_YIYUAN) {
				throw new Refused("优惠券类型不符");
			}
			if (!(statusOf(c) == COUPON_LOCKED && lockRef.equals(c.lockRef))) {
				if (!usable(c)) {
					throw new Refused("优惠券不可用");
				}
				c.status = COUPON_LOCKED;
				c.lockRef = lockRef;
			}
		} else if (String.valueOf(TYPE_HONGBAO).equals(type)) {
			BigDecimal amount = amount(p.get("amount"));
			// a new lock for this order replaces the red packets it held before
			List<CouponRec> picked = pickHongbao(u, amount, lockRef);
			releaseLocks(u, lockRef);
			for (CouponRec c : picked) {
				c.status = COUPON_LOCKED;
				c.lockRef = lockRef;
			}
		} else {
			throw new Refused("券类型不正确");
		}
		return ok(resultCode());
	}

	Result unLockCoupon(Map<String, String> p) throws Refused {
		User u = userByUname(p);
		releaseLocks(u, p.get("lockRef"));
		return ok(resultCode());
	}

	void releaseLocks(User u, String lockRef) {
		for (CouponRec c : u.coupons) {
			if (c.status == COUPON_LOCKED && c.lockRef != null && c.lockRef.equals(lockRef)) {
				c.status = COUPON_AVAILABLE;
				c.lockRef = null;
			}
		}
	}

	CouponRec findCoupon(User u, String couponNo) throws Refused {
		for (CouponRec c : u.coupons) {
			if (c.couponNo.equals(couponNo)) {
				return c;
			}
		}
		throw new Refused("优惠券不存在");
	}

	/**
	 * Usable red packets (and those already held for lockRef), earliest expiry first, until they
	 * cover amount.
	 */
	List<CouponRec> pickHongbao(User u, BigDecimal amount, String lockRef) throws Refused {
		List<CouponRec> usableOnes = new ArrayList<CouponRec>();
		for (CouponRec c : u.coupons) {
			boolean held = statusOf(c) == COUPON_LOCKED && lockRef != null && lockRef.equals(c.lockRef);
			if (c.type == TYPE_HONGBAO && (usable(c) || held)) {
				usableOnes.add(c);
			}
		}
		Collections.sort(usableOnes, new Comparator<CouponRec>() {
			@Override
			public int compare(CouponRec a, CouponRec b) {
				return a.expDate.compareTo(b.expDate);
			}
		});
		List<CouponRec> picked = new ArrayList<CouponRec>();
		BigDecimal sum = BigDecimal.ZERO;
		for (CouponRec c : usableOnes) {
			if (sum.compareTo(amount) >= 0) {
				break;
			}
			picked.add(c);
			sum = sum.add(new BigDecimal(c.denomination));
		}
		if (sum.compareTo(amount) < 0) {
			throw new Refused("红包金额不足");
		}
		return picked;
	}

	static Map<String, Object> resultCode() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("resultCode", "0");
		return m;
	}

	// ---------------- campaign ----------------

	Result queryMarketing(Map<String, String> p) throws Refused {
		Campaign c = seed.campaign;
		if (c == null || !c.open) {
			throw new Refused("暂无活动");
		}
		User u = findUserByPhone(p.get("uname"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("marketingId", c.marketingId);
		data.put("marketingUrl", c.marketingUrl);
		data.put("canGetCoupon", u != null && u.claimedCampaigns.contains(c.marketingId) ? 0 : 1);
		return ok(data);
	}

	/**
	 * The campaign page's "get" action: gives the user (by phone) the campaign's red packet once.
	 * Returns a line for the page.
	 */
	synchronized String claimCampaign(String uname, String marketingId) {
		Campaign c = seed.campaign;
		if (c == null || !c.open || !c.marketingId.equals(marketingId)) {
			return "活动已结束";
		}
		User u = findUserByPhone(uname);
		if (u == null) {
			return "请先在应用中验证手机号";
		}
		if (u.claimedCampaigns.contains(c.marketingId)) {
			return "您已领取过本次红包";
		}
		CouponRec coupon = new CouponRec();
		coupon.couponNo = "C" + (nextCouponNo++);
		coupon.type = TYPE_HONGBAO;
		coupon.status = COUPON_AVAILABLE;
		coupon.denomination = c.amount;
		coupon.expDate = c.expDate;
		u.coupons.add(coupon);
		u.claimedCampaigns.add(c.marketingId);
		return "领取成功：" + money(new BigDecimal(c.amount)) + "元红包已放入账户";
	}

	synchronized boolean canClaim(String uname) {
		User u = findUserByPhone(uname);
		return u != null && !u.claimedCampaigns.contains(seed.campaign.marketingId);
	}

	// ---------------- pay ----------------

	/**
	 * payType and payAmount are parallel comma lists. 1 takes the amount from the balance, 9 uses
	 * the one-yuan coupon couponNo or (couponNo empty) red packets for the amount, 3 and 10 were
	 * paid through Alipay / WeChat. Everything is checked before anything changes.
	 */
	Result payConfirm(Map<String, String> p) throws Refused {
		User u = userById(p);
		OrderRec o = findOrder(u, p.get("orderNumber"));
		if (o.orderStatus != STATUS_NORMAL) {
			throw new Refused("订单已取消");
		}
		if (o.payStatus == 1) {
			throw new Refused("订单已支付");
		}
		if (o.items.isEmpty()) {
			throw new Refused("订单还未计价，不能付款");
		}
		String[] types = trim(p.get("payType")).split(",");
		String[] amounts = trim(p.get("payAmount")).split(",");
		if (types.length != amounts.length || types[0].isEmpty()) {
			throw new Refused("支付信息不正确");
		}
		BigDecimal fromBalance = BigDecimal.ZERO;
		List<CouponRec> couponsUsed = new ArrayList<CouponRec>();
		String couponNo = trim(p.get("couponNo"));
		for (int i = 0; i < types.length; i++) {
			String type = types[i].trim();
			BigDecimal amount = amount(amounts[i]);
			if (PAY_BALANCE.equals(type)) {
				fromBalance = fromBalance.add(amount);
			} else if (PAY_COUPON.equals(type)) {
				if (!couponNo.isEmpty()) {
					CouponRec c = findCoupon(u, couponNo);
					boolean heldForOrder = statusOf(c) == COUPON_LOCKED && o.orderNumber.equals(c.lockRef);
					if (c.type != TYPE_YIYUAN || !(heldForOrder || usable(c))) {
						throw new Refused("优惠券不可用");
					}
					couponsUsed.add(c);
				} else {
					List<CouponRec> locked = new ArrayList<CouponRec>();
					BigDecimal lockedSum = BigDecimal.ZERO;
					for (CouponRec c : u.coupons) {
						if (c.type == TYPE_HONGBAO && statusOf(c) == COUPON_LOCKED
								&& o.orderNumber.equals(c.lockRef)) {
							locked.add(c);
							lockedSum = lockedSum.add(new BigDecimal(c.denomination));
						}
					}
					if (locked.isEmpty()) {
						couponsUsed.addAll(pickHongbao(u, amount, null));
					} else if (lockedSum.compareTo(amount) < 0) {
						throw new Refused("红包金额不足");
					} else {
						couponsUsed.addAll(locked);
					}
				}
			} else if (!PAY_ALIPAY.equals(type) && !PAY_WEPAY.equals(type)) {
				throw new Refused("支付方式不正确");
			}
		}
		if (u.balance.compareTo(fromBalance) < 0) {
			throw new Refused("余额不足");
		}
		u.balance = u.balance.subtract(fromBalance);
		for (CouponRec c : couponsUsed) {
			c.status = COUPON_USED;
			c.lockRef = o.orderNumber;
		}
		o.payStatus = 1;
		return ok(resultCode());
	}

	/** A WeChat prepay id for an unpaid order of the user. */
	Result getPrePayId(Map<String, String> p) throws Refused {
		User u = userByUname(p);
		OrderRec o = findOrder(u, p.get("outTradeNo"));
		if (o.payStatus == 1) {
			throw new Refused("订单已支付");
		}
		// This stub makes the prepay id itself from the current time and 8 random bytes, while a
		// real WeChat Pay prepay id is issued by WeChat Pay's servers when an order is placed with
		// them, so the WeChat client will not accept this one for an actual payment.
		String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8);
		String nonceStr = hex(16);
		String partnerId = seed.wepay.partnerId;
		String sign = md5Upper("noncestr=" + nonceStr + "&partnerid=" + partnerId + "&prepayid="
				+ prepayId + "&key=" + seed.wepay.key);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("partnerId", partnerId);
		data.put("prepayId", prepayId);
		data.put("nonceStr", nonceStr);
		data.put("sign", sign);
		return ok(data);
	}

	/** Alipay merchant data; priKey is the base64 PKCS#8 private key made at start. */
	Result skAlipay(Map<String, String> p) throws Refused {
		if (!seed.alipay.reqCode.equals(p.get("reqCode"))) {
			throw new Refused("请求码不正确");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("partner", seed.alipay.partner);
		data.put("seller", seed.alipay.seller);
		data.put("priKey", Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded()));
		return ok(data);
	}

	// ---------------- prices and upgrade ----------------

	Result getAllWashPriceList() {
		Map<Integer, Map<String, Object>> classes = new LinkedHashMap<Integer, Map<String, Object>>();
		for (Product pr : seed.products) {
			Map<String, Object> cl = classes.get(pr.clId);
			if (cl == null) {
				cl = new LinkedHashMap<String, Object>();
				cl.put("clId", pr.clId);
				cl.put("clName", pr.clName);
				cl.put("washProductPriceVOList", new ArrayList<Object>());
				classes.put(pr.clId, cl);
			}
			listOf(cl).add(productVo(pr));
		}
		return ok(new ArrayList<Object>(classes.values()));
	}

	Result getAllWashPriceListForPrice() {
		List<Object> tiers = new ArrayList<Object>();
		for (Tier t : seed.tiers) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("price", t.price);
			List<Object> list = new ArrayList<Object>();
			for (Product pr : seed.products) {
				if (pr.prType == t.prType) {
					list.add(productVo(pr));
				}
			}
			m.put("washProductPriceVOList", list);
			tiers.add(m);
		}
		return ok(tiers);
	}

	@SuppressWarnings("unchecked")
	static List<Object> listOf(Map<String, Object> cl) {
		return (List<Object>) cl.get("washProductPriceVOList");
	}

	static Map<String, Object> productVo(Product pr) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("prId", pr.prId);
		m.put("prName", pr.prName);
		m.put("prType", pr.prType);
		m.put("caId", pr.caId);
		m.put("caName", pr.caName);
		m.put("clId", pr.clId);
		m.put("clName", pr.clName);
		m.put("prMarketPrice", pr.prMarketPrice);
		m.put("prSalesPrice", pr.prSalesPrice);
		return m;
	}

	/** "0" up to date, "1" forced (below forceBelowVersionCode), "2" suggested. */
	Result checkUpgrade(Map<String, String> p) throws Refused {
		int version = intParam(p, "appVersion");
		AppInfo app = seed.app;
		String value;
		if (version >= app.latestVersionCode) {
			value = "0";
		} else if (version < app.forceBelowVersionCode) {
			value = "1";
		} else {
			value = "2";
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("upgradeValue", value);
		data.put("versionName", app.latestVersionName);
		if (!value.equals("0")) {
			data.put("downloadUrl", apkUrl());
		}
		return ok(data);
	}

	String apkUrl() {
		return PREFIX + "apk/" + seed.app.apkName;
	}

	// ---------------- helpers ----------------

	static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	static int intParam(Map<String, String> p, String name) throws Refused {
		try {
			return Integer.parseInt(trim(p.get(name)));
		} catch (NumberFormatException e) {
			throw new Refused("参数" + name + "不正确");
		}
	}

	static BigDecimal amount(String s) throws Refused {
		try {
			BigDecimal a = new BigDecimal(trim(s));
			if (a.signum() < 0) {
				throw new Refused("金额不正确");
			}
			return a;
		} catch (NumberFormatException e) {
			throw new Refused("金额不正确");
		}
	}

	/** 19.80 -> "19.8", 20.00 -> "20". */
	static String money(BigDecimal a) {
		if (a.signum() == 0) {
			return "0";
		}
		return a.stripTrailingZeros().toPlainString();
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String md5Upper(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02X", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
