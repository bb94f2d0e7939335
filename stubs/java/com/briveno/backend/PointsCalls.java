// Part of the backend stand-in (see BackendServer): the points, pay-account and wallet calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

/**
 * Each user's points ledger (rows {Date, Rule, Points}), the points rules, the cash-outs of points, the Alipay accounts and
 * the wallet amounts, in memory. The first points call of a day signs the user in once; the day's likes, comments,
 * follows and posts (BackendServer.activitiesToday) earn their rule's points up to the rule's daily count. The wallet's
 * cash-outs (deposit refund, cash award, account balance, service revenue) are records of the app's own server: each is
 * taken off its balance, into the paid deposit (Type 1) or to a bound Alipay account.
 */
public class PointsCalls implements BackendServer.Area {
	/** the sign-in rule: points a day */
	static final int SIGN_IN_POINTS = 5;
	/** the exchange rule: IntegralNum points are worth Cash yuan */
	static final int EXCHANGE_POINTS = 100;
	static final double EXCHANGE_CASH = 1.0;
	/** the platform reward for an invited friend's first order */
	static final int PLATFORM_REWARD = 100;
	static final String SIGN_IN = "签到";

	private final BackendServer backend;
	/** the rules as IntegralList serves them; IntegralObjectName is the app's own text for each task */
	private final List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
	/** rule name -> activity kind of BackendServer.logActivity */
	private final Map<String, String> dailyKinds = new LinkedHashMap<String, String>();
	private final Map<Integer, List<Map<String, Object>>> ledgers = new ConcurrentHashMap<Integer, List<Map<String, Object>>>();
	private final Map<Integer, List<Map<String, Object>>> accounts = new ConcurrentHashMap<Integer, List<Map<String, Object>>>();
	private final List<Map<String, Object>> cashOuts = new CopyOnWriteArrayList<Map<String, Object>>();
	/** the wallet's cash-outs, each {Id, Uid, Path, Money, Type, Account, Date} */
	private final List<Map<String, Object>> withdrawals = new CopyOnWriteArrayList<Map<String, Object>>();
	/** uid -> {CashAward, AccountBalance, ServiceRevenue} */
	private final Map<Integer, Map<String, Double>> wallets = new ConcurrentHashMap<Integer, Map<String, Double>>();
	private int nextAccountId = 1;

	PointsCalls(BackendServer backend) {
		this.backend = backend;
		rule("点赞游记", 2, 5, 0, "like");
		rule("评论游记", 3, 5, 0, "comment");
		rule("关注他人游记", 2, 5, 0, "follow");
		rule("发表游记", 10, 1, 0, "post");
		rule("完善信息", 20, 1, 0, null);
		rule("邀请好友", 50, 0, 0, null);
		rule("邀请好友", 30, 0, 1, null);
		rule("评价订单", 10, 0, 0, null);
		rule("申请换汇", 30, 0, 0, null);
	}

	private void rule(String name, int number, int time, int source, String kind) {
		Map<String, Object> rule = new LinkedHashMap<String, Object>();
		rule.put("Id", rules.size() + 1);
		rule.put("IntegralObjectName", name);
		rule.put("Number", number);
		rule.put("Time", time);
		rule.put("Source", source);
		rules.add(rule);
		if (kind != null) {
			dailyKinds.put(name, kind);
		}
	}

	/** Credits points to a user on a day under a rule name (seeding, as the app's server does for its tasks). */
	public void credit(User user, LocalDate day, String rule, int points) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("Date", day);
		row.put("Rule", rule);
		row.put("Points", points);
		ledger(user).add(row);
	}

	/** The user's points: everything credited less what was cashed out. */
	public int points(User user) {
		return sum(user, null, null);
	}

	/** The cash-outs of points recorded for the user, each {Uid, Num, Money, Type, Cname, Account, Date}. */
	public List<Map<String, Object>> cashOuts(User user) {
		return rowsOf(cashOuts, user);
	}

	private static List<Map<String, Object>> rowsOf(List<Map<String, Object>> rows, User user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (row.get("Uid").equals(user.uid)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The user's Alipay accounts, each {Id, Uid, Type, Account, Phone, UserName, DefaultAccount}. */
	public List<Map<String, Object>> accounts(User user) {
		return accounts.computeIfAbsent(user.uid, k -> new CopyOnWriteArrayList<Map<String, Object>>());
	}

	/** The user's bound Alipay account with this account name, or null. */
	private Map<String, Object> account(User user, String account) {
		for (Map<String, Object> existing : accounts(user)) {
			if (existing.get("Account").equals(account)) {
				return existing;
			}
		}
		return null;
	}

	private List<Map<String, Object>> ledger(User user) {
		return ledgers.computeIfAbsent(user.uid, k -> new CopyOnWriteArrayList<Map<String, Object>>());
	}

	/** Points of the ledger rows of a day (null: any) and a rule (null: any). */
	private int sum(User user, LocalDate day, String rule) {
		int total = 0;
		for (Map<String, Object> row : ledger(user)) {
			if ((day == null || day.equals(row.get("Date"))) && (rule == null || rule.equals(row.get("Rule")))) {
				total += (Integer) row.get("Points");
			}
		}
		return total;
	}

	/** Points earned on a day (null: ever), cash-outs not counted. */
	private int earned(User user, LocalDate day) {
		int total = 0;
		for (Map<String, Object> row : ledger(user)) {
			if (day == null || day.equals(row.get("Date"))) {
				total += Math.max(0, (Integer) row.get("Points"));
			}
		}
		return total;
	}

	private int count(User user, LocalDate day, String rule) {
		int count = 0;
		for (Map<String, Object> row : ledger(user)) {
			if (day.equals(row.get("Date")) && rule.equals(row.get("Rule"))) {
				count++;
			}
		}
		return count;
	}

	/** Signs the user in once today and credits today's task points not yet credited. */
	private synchronized void settle(User user) {
		LocalDate today = LocalDate.now();
		if (count(user, today, SIGN_IN) == 0) {
			credit(user, today, SIGN_IN, SIGN_IN_POINTS);
		}
		for (Map<String, Object> rule : rules) {
			String kind = dailyKinds.get(rule.get("IntegralObjectName"));
			if (kind != null) {
				int due = Math.min(backend.activitiesToday(user, kind), (Integer) rule.get("Time"));
				for (int i = count(user, today, (String) rule.get("IntegralObjectName")); i < due; i++) {
					credit(user, today, (String) rule.get("IntegralObjectName"), (Integer) rule.get("Number"));
				}
			}
		}
	}

	/** Adds to a wallet amount (CashAward, AccountBalance or ServiceRevenue): a finished paid order, or seeding. */
	public void fund(User user, String amount, double money) {
		wallet(user).merge(amount, money, Double::sum);
	}

	/** The wallet cash-outs recorded for the user. */
	public List<Map<String, Object>> withdrawals(User user) {
		return rowsOf(withdrawals, user);
	}

	private Map<String, Double> wallet(User user) {
		return wallets.computeIfAbsent(user.uid, k -> {
			Map<String, Double> wallet = new ConcurrentHashMap<String, Double>();
			wallet.put("CashAward", 0.0);
			wallet.put("AccountBalance", 0.0);
			wallet.put("ServiceRevenue", 0.0);
			return wallet;
		});
	}

	private static Map<String, Object> data(String key, Object value) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, value);
		return data;
	}

	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static double yuan(int points) {
		return Math.round(points * EXCHANGE_CASH / EXCHANGE_POINTS * 100) / 100.0;
	}

	@Override
	public Object route(Call call) {
		if (!call.path.startsWith("/api/exchangetrav/")) {
			return null;
		}
		User user = call.user;
		LocalDate today = LocalDate.now();
		switch (call.path.substring("/api/exchangetrav/".length())) {
		case "IntegralTime": {
			// how often today the user did the operation: signed in (balanceQuery), liked, commented, followed, posted
			String operation = String.valueOf(call.form.get("Operation"));
			int num;
			if (operation.equals("balanceQuery")) {
				num = count(user, today, SIGN_IN);
			} else {
				String kind = operation.equals("postcomment") ? "comment" : operation;
				if (!dailyKinds.containsValue(kind)) {
					return error(1, "unknown operation " + operation);
				}
				num = backend.activitiesToday(user, kind);
			}
			return ok(data("IntegralCount", Collections.singletonList(row("Num", num))));
		}
		case "balanceQuery": {
			settle(user);
			int points = points(user), cashedOut = 0;
			for (Map<String, Object> cashOut : cashOuts(user)) {
				cashedOut += (Integer) cashOut.get("Num");
			}
			return ok(data("QueryPrivateIntegral", Collections.singletonList(row("Integral", points, "Principle", yuan(points),
					"Interest", yuan(earned(user, today.minusDays(1))), "Totalinterest", earned(user, null), "Willintegral", cashedOut))));
		}
		case "Integraladdlist":
			settle(user);
			return ok(data("Integraladdlist", Collections.singletonList(row("Id", 1, "Intgral_number", sum(user, today, SIGN_IN),
					"Program_name", SIGN_IN, "Operation_name", "balanceQuery", "Intgral_name", SIGN_IN, "Rules_number", SIGN_IN_POINTS))));
		case "everyoneIntegralQuery":
			settle(user);
			return ok(data("EveryoneIntegralList", Collections.singletonList(row("Intgral_number", earned(user, today)))));
		case "IntegralList":
			return ok(data("IntegralRulesList", rules));
		case "MemberMoneyDistributionQuery1":
			return ok(data("MemberMoneyDistribution", Collections.singletonList(row("Money", PLATFORM_REWARD))));
		case "integralChangeQuery1":
			return ok(data("QIntegralChangeRules", Collections.singletonList(row("IntegralNum", EXCHANGE_POINTS, "Cash", EXCHANGE_CASH))));
		case "IntegralChange":
			return integralChange(user, call.form);
		case "payAccountQuery":
			return ok(data("QueryPayAccount", accounts(user).isEmpty() ? null : accounts(user)));
		case "payAccountAdd":
			return payAccountAdd(user, call.form);
		case "DefaultAccountedit": {
			Map<String, Object> chosen = account(user, call.form.get("Account"));
			if (chosen == null) {
				return error(1, "没有这个支付宝账号");
			}
			for (Map<String, Object> account : accounts(user)) {
				account.put("DefaultAccount", account == chosen ? 1 : 0);
			}
			return ok(data("QueryPayAccount", accounts(user)));
		}
		case "walletQuery": {
			Map<String, Object> data = new LinkedHashMap<String, Object>(wallet(user));
			data.put("RechargeOrder", user.deposit);
			return ok(data);
		}
		case "rechargebackapply":
			return withdraw(call, "1".equals(call.form.get("Rtype")) ? null : "CashAward", "2");
		case "RewardWithdrawCash":
			return withdraw(call, "AccountBalance", call.form.get("Type"));
		case "ServeMoneyWithdraw":
			return withdraw(call, "ServiceRevenue", call.form.get("Type"));
		default:
			return null;
		}
	}

	/** Takes the points off and records the cash-out: Type 1 into the account balance, 2 to Alipay, none as cash award. */
	private synchronized Object integralChange(User user, Map<String, String> form) {
		int num;
		try {
			num = Integer.parseInt(String.valueOf(form.get("Num")).trim());
		} catch (NumberFormatException e) {
			return error(1, "积分数量不正确");
		}
		if (num <= 0) {
			return error(1, "积分数量不正确");
		}
		if (num > points(user)) {
			return error(1, "积分不足");
		}
		String type = form.get("Type");
		if ("2".equals(type) && (form.get("Account") == null || form.get("Account").isEmpty())) {
			return error(1, "请选择支付宝账号");
		}
		double money = yuan(num);
		credit(user, LocalDate.now(), "兑换现金", -num);
		Map<String, Object> cashOut = row("Id", cashOuts.size() + 1, "Uid", user.uid, "Num", num, "Money", money, "Type", type,
				"Cname", form.get("Cname"), "Account", form.get("Account"), "Date", String.valueOf(LocalDate.now()));
		cashOuts.add(cashOut);
		if (!"2".equals(type)) {
			wallet(user).merge("1".equals(type) ? "AccountBalance" : "CashAward", money, Double::sum);
		}
		return ok(data("IntegralChange", cashOut));
	}

	/**
	 * Takes Money off a wallet amount (null: refunds the paid deposit, which ends it) into the paid deposit (Type 1)
	 * or to one of the user's Alipay accounts (Type 2), and records the cash-out.
	 */
	private synchronized Object withdraw(Call call, String amount, String type) {
		User user = call.user;
		Map<String, String> form = call.form;
		double money;
		try {
			money = Double.parseDouble(String.valueOf(form.get("Money")).trim());
		} catch (NumberFormatException e) {
			return error(1, "提现金额不正确");
		}
		Map<String, Object> deposit = user.deposit;
		double balance = amount != null ? wallet(user).get(amount)
				: deposit != null && String.valueOf(deposit.get("OrderNo")).equals(form.get("ROrderNo")) ? ((Number) deposit.get("Money")).doubleValue() : -1;
		if (balance < 0) {
			return error(1, "没有可退的保证金");
		}
		if (money <= 0 || money > balance) {
			return error(1, "提现金额不能超过" + balance + "元");
		}
		if ("1".equals(type)) {
			if (deposit == null) {
				return error(1, "未缴纳诚信保证金");
			}
		} else if (!"2".equals(type) || account(user, form.get("Account")) == null) {
			return error(1, "请选择支付宝账号");
		}
		if (amount == null) {
			user.deposit = null;
			user.memberFlag = 0;
		} else {
			fund(user, amount, -money);
			if ("1".equals(type)) {
				deposit.put("Money", ((Number) deposit.get("Money")).doubleValue() + money);
			}
		}
		Map<String, Object> withdrawal = row("Id", withdrawals.size() + 1, "Uid", user.uid, "Path", call.path, "Money", money, "Type", type,
				"Account", form.get("Account"), "Date", String.valueOf(LocalDate.now()));
		withdrawals.add(withdrawal);
		return ok(withdrawal);
	}

	private synchronized Object payAccountAdd(User user, Map<String, String> form) {
		String account = form.get("Account"), name = form.get("UserName");
		if (account == null || account.trim().isEmpty() || name == null || name.trim().isEmpty()) {
			return error(1, "请填写姓名和支付宝账号");
		}
		if (account(user, account) != null) {
			return error(1, "该支付宝账号已绑定");
		}
		// the first account bound becomes the default one
		boolean isDefault = "1".equals(form.get("Default")) || accounts(user).isEmpty();
		if (isDefault) {
			for (Map<String, Object> existing : accounts(user)) {
				existing.put("DefaultAccount", 0);
			}
		}
		Map<String, Object> added = row("Id", nextAccountId++, "Uid", user.uid, "Type", Integer.parseInt(form.getOrDefault("Type", "0")),
				"Account", account, "Phone", user.phone, "UserName", name, "DefaultAccount", isDefault ? 1 : 0);
		accounts(user).add(added);
		return ok(data("PayAccount", added));
	}
}
