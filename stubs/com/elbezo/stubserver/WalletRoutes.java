// Part of the stand-in for the app's backend (see StubServer): this area's routes and state.
// The wallet: each user's cash (User.cash), coins (User.gift, given or bought; the app shows them as
// its 金币, in fen) and their records; recharges and coin purchases as pending
// Payments that the pay routes settle; withdrawals to the user's one bank card; the Alipay
// agreement (quick pay), signed when Alipay notifies it.
package com.elbezo.stubserver;

import com.elbezo.stubserver.StubServer.ApiError;
import com.elbezo.stubserver.StubServer.Call;
import com.elbezo.stubserver.StubServer.Payment;
import com.elbezo.stubserver.StubServer.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import static com.elbezo.stubserver.StubServer.map;

final class WalletRoutes {
    /** A change of a user's cash or coins. */
    static class Record { long userId, time, amount; boolean coins; int type; String name; }
    static class Withdrawal { long userId, time, amount; int status; }
    static class Bank { long id; String name; }
    static class Card { long id, userId; Bank bank; String cardNo, ownerName; }
    /** A recharge promotion: recharging rechargeAmount gives giftAmount coins on top. */
    static class Promotion { int rechargeAmount, giftAmount; }
    /** Coins for sale: amount coins (+ giftAmount) for price fen. */
    static class CoinItem { long id; int price, amount, giftAmount; String description; }

    // record types, as AppHelper.formatTransactionType names them (0: other)
    static final int OTHER = 0, GIVEN = 3, WITHDRAWN = 4;
    static final String ALIPAY_NOTIFY = "alipay/agreement/notify";

    private final StubServer s;
    private final AtomicLong ids = new AtomicLong(100);
    private final List<Record> records = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Bank> banks = new ArrayList<>();
    private final Map<Long, Card> cards = new HashMap<>();
    private final List<Promotion> promotions = new ArrayList<>();
    private final List<CoinItem> coinItems = new ArrayList<>();
    /** Users who signed the agreement, and agreement numbers handed out for signing. */
    private final Map<Long, Boolean> agreements = new HashMap<>();
    private final Map<String, Long> pendingAgreements = new HashMap<>();

    WalletRoutes(StubServer s) {
        this.s = s;
        seed(System.currentTimeMillis());
        s.recharge = this::recharge;
        s.route("app/v3/order/unpaid/fee", this::unpaidFee);
        s.route("app/recharge/get", this::rechargeInfo);
        s.route("app/transaction/list", this::transactions);
        s.route("app/transaction/cash/new/list", c -> monthRecords(c, false));
        s.route("app/transaction/gold/new/list", c -> monthRecords(c, true));
        s.route("app/withdraw/submit", this::withdraw);
        s.route("app/withdraw/list", this::withdrawList);
        s.route("app/bank/list", c -> banks.stream().map(this::bankJson).collect(Collectors.toList()));
        s.route("app/bankcard/get", this::cardGet);
        s.route("app/bankcard/bind", this::cardBind);
        s.route("app/bankcard/delete", this::cardDelete);
        s.route("app/v3/coins/items", this::coinItems);
        s.route("app/v3/coins/purch", this::coinPurchase);
        s.route("app/alipay/queryAgreement", c -> map("hasSign", agreements.getOrDefault(c.user().id, false) ? 1 : 0));
        s.route("app/alipay/signAgreement", this::signAgreement);
        s.route(ALIPAY_NOTIFY, this::agreementNotify);
    }

    private void seed(long now) {
        String[] names = {"工商银行", "建设银行", "农业银行", "中国银行", "招商银行", "交通银行"};
        for (int i = 0; i < names.length; i++) {
            Bank b = new Bank();
            b.id = i + 1; b.name = names[i];
            banks.add(b);
        }
        promotions.add(promotion(10000, 500));
        promotions.add(promotion(30000, 2000));
        promotions.add(promotion(50000, 5000));
        coinItems.add(coinItem(1, 4500, 50, 0, "50金币，售价45元"));
        coinItems.add(coinItem(2, 9000, 100, 10, "100金币，售价90元，加赠10金币"));
        // how the seeded users came by their money
        for (User u : s.users.values()) {
            if (u.cash > 0) record(u.id, false, OTHER, "充值", u.cash, now - 10 * StubServer.DAY);
            if (u.gift > 0) record(u.id, true, GIVEN, "系统赠送", u.gift, now - 10 * StubServer.DAY);
        }
    }

    // ---------------------------------------------------------------- recharge, coins

    /** What the user owes: of the orders that have left (0x10) and are not paid (0x20), what is left after the booking
     * fee and the discount. */
    private Object unpaidFee(Call c) {
        User u = c.user();
        long fee = 0;
        for (StubServer.Order o : s.orders) {
            if (o.userId == u.id && (o.flags & (StubServer.TO_PAY | PayRoutes.PAID | StubServer.CANCELLED)) == StubServer.TO_PAY) {
                fee += Math.max(0, o.totalFee - o.bookFee - o.discountFee);
            }
        }
        return String.valueOf(fee);
    }

    private Object rechargeInfo(Call c) {
        User u = c.user();
        List<Object> data = new ArrayList<>();
        for (Promotion p : promotions) {
            data.add(map("rechargeAmount", p.rechargeAmount, "giftType", 1, "giftAmount", p.giftAmount));
        }
        return map("amount", u.cash, "data", data);
    }

    /** A pending recharge of amount fen: paid, the cash rises by it (and the promotion's coins are given). */
    Payment recharge(User u, long amount) {
        if (amount <= 0) throw new ApiError(StubServer.BAD_REQUEST, "充值金额错误");
        int gift = 0;
        for (Promotion p : promotions) if (p.rechargeAmount == amount) gift = p.giftAmount;
        final int given = gift;
        return s.addPayment("R" + System.currentTimeMillis() + ids.incrementAndGet(), u.id, amount, () -> {
            long now = System.currentTimeMillis();
            u.cash += amount;
            record(u.id, false, OTHER, "充值", amount, now);
            if (given > 0) {
                u.gift += given;
                record(u.id, true, GIVEN, "充值赠送", given, now);
            }
        });
    }

    /** The coins on sale in the city (any city the server knows). */
    private Object coinItems(Call c) {
        long cityId = c.getLong("cityId", 0);
        List<Object> out = new ArrayList<>();
        if (s.cities.stream().noneMatch(x -> x.id == cityId)) return out;
        for (CoinItem i : coinItems) {
            out.add(map("priceId", i.id, "price", i.price, "amount", i.amount, "giftAmount", i.giftAmount,
                    "description", i.description, "activityId", 0));
        }
        return out;
    }

    /** A pending purchase of the item: paid, the user's coins rise by its coins (a coin is 100 fen). */
    private Object coinPurchase(Call c) {
        User u = c.user();
        long itemId = c.getLong("itemId", 0);
        CoinItem item = coinItems.stream().filter(i -> i.id == itemId).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.NOT_FOUND, "商品不存在"));
        long now = System.currentTimeMillis();
        long id = ids.incrementAndGet();
        String tradeNo = "C" + now + id;
        long coins = (item.amount + item.giftAmount) * 100L;
        s.addPayment(tradeNo, u.id, item.price, () -> {
            u.gift += coins;
            record(u.id, true, OTHER, "购买金币", coins, System.currentTimeMillis());
        });
        return map("id", id, "userId", u.id, "tradeNo", tradeNo, "flags", 0, "paidFee", item.price,
                "amount", item.amount, "createdDate", now);
    }

    // ---------------------------------------------------------------- records

    /** The user's cash records, newest first, one page. */
    private Object transactions(Call c) {
        User u = c.user();
        return s.page(c, mine(u, false), r -> map("type", r.type, "tradeDateTime", time(r.time),
                "amount", r.amount, "status", 1));
    }

    /** One page of the user's cash (or coin) records, newest first, grouped by month with its income and expense. */
    private Object monthRecords(Call c, boolean coins) {
        User u = c.user();
        List<Record> all = mine(u, coins);
        Map<String, Object> page = s.page(c, all, r -> r);
        Map<String, Map<String, Object>> months = new LinkedHashMap<>();
        for (Object o : (List<?>) page.get("list")) {
            Record r = (Record) o;
            String ym = new SimpleDateFormat("yyyy-MM").format(new Date(r.time));
            Map<String, Object> m = months.computeIfAbsent(ym, k -> {
                long in = 0, out = 0;
                for (Record x : all) {
                    if (!new SimpleDateFormat("yyyy-MM").format(new Date(x.time)).equals(k)) continue;
                    if (x.amount >= 0) in += x.amount; else out += x.amount;
                }
                return map("yearMonth", k, "income", in, "expend", out, "items", new ArrayList<>());
            });
            ((List<Object>) m.get("items")).add(map("name", r.name, "createdDate", time(r.time), "type", r.type,
                    "amount", r.amount));
        }
        page.put("list", new ArrayList<>(months.values()));
        return page;
    }

    private List<Record> mine(User u, boolean coins) {
        List<Record> out = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.userId == u.id && r.coins == coins) out.add(r);
        }
        return out;
    }

    private void record(long userId, boolean coins, int type, String name, long amount, long time) {
        Record r = new Record();
        r.userId = userId; r.coins = coins; r.type = type; r.name = name; r.amount = amount; r.time = time;
        records.add(r);
    }

    // ---------------------------------------------------------------- withdrawals, bank cards

    /** Takes amount fen (at least 10 yuan, at most the cash) off the cash, to the bound card. */
    private Object withdraw(Call c) {
        User u = c.user();
        long amount = c.getLong("amount", 0);
        if (cards.get(u.id) == null) throw new ApiError(StubServer.BAD_REQUEST, "请绑定银行卡");
        if (amount < 1000) throw new ApiError(StubServer.BAD_REQUEST, "提现金额最低10元");
        if (amount > u.cash) throw new ApiError(StubServer.BAD_REQUEST, "余额不足");
        long now = System.currentTimeMillis();
        u.cash -= amount;
        record(u.id, false, WITHDRAWN, "余额提现", -amount, now);
        Withdrawal w = new Withdrawal();
        w.userId = u.id; w.amount = amount; w.time = now; w.status = 0;
        withdrawals.add(w);
        return map("amount", amount, "status", w.status);
    }

    private Object withdrawList(Call c) {
        User u = c.user();
        List<Withdrawal> mine = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) {
            if (withdrawals.get(i).userId == u.id) mine.add(withdrawals.get(i));
        }
        return s.page(c, mine, w -> map("submitDateTime", time(w.time), "status", w.status, "amount", w.amount));
    }

    /** What the user may withdraw (the cash) and the bound card, if any. */
    private Object cardGet(Call c) {
        User u = c.user();
        Map<String, Object> m = map("withdraw", u.cash);
        Card card = cards.get(u.id);
        if (card != null) m.put("bankcard", cardJson(card));
        return m;
    }

    private Object cardBind(Call c) {
        User u = c.user();
        long bankId = c.getLong("bankId", 0);
        Bank bank = banks.stream().filter(b -> b.id == bankId).findFirst()
                .orElseThrow(() -> new ApiError(StubServer.BAD_REQUEST, "请选择银行"));
        String cardNo = c.get("cardNo") == null ? "" : c.get("cardNo").trim();
        String owner = c.get("ownerName") == null ? "" : c.get("ownerName").trim();
        if (!cardNo.matches("\\d{15,19}")) throw new ApiError(StubServer.BAD_REQUEST, "请输入正确的银行卡号");
        if (owner.isEmpty()) throw new ApiError(StubServer.BAD_REQUEST, "请输入持卡人姓名");
        if (cards.containsKey(u.id)) throw new ApiError(StubServer.BAD_REQUEST, "已绑定银行卡，请先删除");
        Card card = new Card();
        card.id = ids.incrementAndGet(); card.userId = u.id; card.bank = bank; card.cardNo = cardNo;
        card.ownerName = owner;
        cards.put(u.id, card);
        return cardJson(card);
    }

    private Object cardDelete(Call c) {
        User u = c.user();
        Card card = cards.get(u.id);
        if (card == null || card.id != c.getLong("id", 0)) throw new ApiError(StubServer.NOT_FOUND, "银行卡不存在");
        cards.remove(u.id);
        return map("id", card.id);
    }

    private Map<String, Object> bankJson(Bank b) {
        return map("id", b.id, "name", b.name, "iconUrl", "");
    }

    private Map<String, Object> cardJson(Card card) {
        return map("id", card.id, "bankName", card.bank.name, "cardNo", card.cardNo, "iconUrl", "");
    }

    // ---------------------------------------------------------------- Alipay agreement

    /** The Alipay link that opens the agreement's sign page; Alipay notifies the signing to notify_url. */
    private Object signAgreement(Call c) {
        User u = c.user();
        if (agreements.getOrDefault(u.id, false)) throw new ApiError(StubServer.BAD_REQUEST, "已开通免密支付");
        String no = "AG" + System.currentTimeMillis() + ids.incrementAndGet();
        pendingAgreements.put(no, u.id);
        String signParams = "external_agreement_no=" + no + "&personal_product_code=CYCLE_PAY_AUTH_P"
                + "&sign_scene=INDUSTRY|PARKING&notify_url=" + encode(s.url() + "/" + ALIPAY_NOTIFY);
        return encode("alipays://platformapi/startapp?appId=60000157&sign_params=" + encode(signParams));
    }

    /** Alipay's notice of a signed (status NORMAL) agreement. */
    private Object agreementNotify(Call c) {
        Long userId = pendingAgreements.remove(c.get("external_agreement_no"));
        if (userId == null) throw new ApiError(StubServer.NOT_FOUND, "协议不存在");
        if ("NORMAL".equals(c.get("status"))) agreements.put(userId, true);
        return "success";
    }

    // ---------------------------------------------------------------- helpers

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Promotion promotion(int amount, int gift) {
        Promotion p = new Promotion();
        p.rechargeAmount = amount; p.giftAmount = gift;
        return p;
    }

    private static CoinItem coinItem(long id, int price, int amount, int gift, String description) {
        CoinItem i = new CoinItem();
        i.id = id; i.price = price; i.amount = amount; i.giftAmount = gift; i.description = description;
        return i;
    }
}
