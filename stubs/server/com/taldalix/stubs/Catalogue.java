/*
 * Part of the shop server stand-in in stubs/ (not part of the app): the catalogue and browsing
 * endpoints. It serves the start-up answer, the category menu, the home page, listings (filtered,
 * sorted, paged), filters, search suggestions and top searches, product detail with variants and
 * ratings, specifications, similar products, offers, the winter sale, PIN serviceability,
 * shipping charge, the stock check and back-in-stock requests. Every answer is computed from
 * shop-data.json (products, categories, pincodes, banners, gift and shipping rules) and the request.
 */
package com.taldalix.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public final class Catalogue {

    /** Discount steps of the filter screen; the offer screen uses the same ids (70, 60 … 10). */
    private static final int[] DISCOUNT_STEPS = {10, 20, 30, 40, 50, 60, 70};
    private static final int MAX_HOME_ROWS = 10; // the app has row header drawables cat1..cat10

    private final ShopServer s;

    private Catalogue(ShopServer s) {
        this.s = s;
    }

    public static void register(ShopServer s) {
        Catalogue c = new Catalogue(s);
        s.route("apihandler/version060", r -> c.bootstrap());
        s.route("webapp/search", r -> c.topSearches());
        s.route("headersearch/getsubmenu2", r -> c.menu());
        s.route("headersearch/advancesearch", r -> c.search(r.field("getval")));
        s.route("prolistpi/androidhome", r -> c.home());
        s.route("prolistpi/allchild", r -> c.allChild(r.seg("catid")));
        s.route("productdetails/productlisting2", r -> c.listing(r, false));
        s.route("productdetails/searchlisting", r -> c.listing(r, false));
        s.route("productdetails/productlistingdiwali", r -> c.listing(r, true));
        s.route("prolistpi/filterdata", r -> c.filters(r.field("catid")));
        s.route("prolistpi/getPdetail", r -> c.detail(r.seg("name")));
        s.route("productdetails/productfeatures", r -> c.features(r.field("proId")));
        s.route("productdetails/getsimilarProduct", r -> c.similar(r.seg("catId")));
        s.route("productdetails/prodnotify", c::notifyMe);
        s.route("productdetails/pincodevalidate", r -> c.pincode(r.seg("pin")));
        s.route("prolistpi/shipcharge", r -> c.shipCharge(r.seg("prd_amt")));
        s.route("prolistpi/cartverify", r -> c.stockCheck(r.seg("proides")));
        s.route("prolistpi/coupanbanner", r -> c.couponBanner());
        s.route("prolistpi/discbanner", r -> c.offers(r.seg("catid"), r.seg("discid")));
        s.route("prolistpi/winteroffer", r -> c.winter());
    }

    // ---- start-up, menu, home -------------------------------------------------------------

    private String bootstrap() throws JSONException {
        JSONObject gift = s.data.optJSONObject("gift");
        JSONObject giftProduct = gift == null ? null : product(gift.optString("mapid"));
        return new JSONObject()
                .put("url", s.base().replace('/', '#'))
                .put("paymenturl", (s.base() + "gateway/page").replace('/', '#'))
                .put("imagepath", img("").replace('/', '#'))
                .put("version", s.data.optDouble("version", 1.0))
                .put("proid", giftProduct == null ? 0 : giftProduct.optInt("mapid"))
                .put("amount", giftProduct == null ? 0 : gift.optInt("threshold"))
                .toString();
    }

    private String topSearches() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ids = s.list("topsearches");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = category(ids.optInt(i));
            if (c != null && groupCount(c.optInt("id")) > 0) {
                out.put(new JSONObject().put("catid", String.valueOf(c.optInt("id"))).put("CatName", c.optString("name")));
            }
        }
        return out.toString();
    }

    /** Rows of all three levels (parents first), then one element holding only the drawer icons. */
    private String menu() throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> tops = children(0);
        List<JSONObject> seconds = new ArrayList<>();
        for (JSONObject t : tops) {
            out.put(menuRow(t, null));
            seconds.addAll(children(t.optInt("id")));
        }
        for (JSONObject c : seconds) out.put(menuRow(c, category(c.optInt("parent"))));
        for (JSONObject c : seconds) {
            for (JSONObject g : children(c.optInt("id"))) out.put(menuRow(g, c));
        }
        JSONObject icon = new JSONObject().put("path", img("hoverimg"));
        for (int i = 0; i < tops.size(); i++) {
            JSONObject t = tops.get(i);
            icon.put("cat" + (i + 1), t.optString("icon", "icon_" + t.optInt("id") + ".png"));
        }
        out.put(new JSONObject().put("icon", icon));
        return out.toString();
    }

    private JSONObject menuRow(JSONObject c, JSONObject parent) throws JSONException {
        int id = c.optInt("id");
        return new JSONObject()
                .put("catparentid", c.optInt("parent"))
                .put("ChildName", c.optString("name"))
                .put("ParentName", parent == null ? "" : parent.optString("name"))
                .put("childid", String.valueOf(id))
                .put("products", String.valueOf(groupCount(id)));
    }

    private String home() throws JSONException {
        JSONArray banner = new JSONArray();
        JSONArray banners = s.list("banners");
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.optJSONObject(i);
            if (b == null) continue;
            int cat = b.optInt("catid");
            if (cat > 0 && groupCount(cat) == 0) continue; // a banner must lead somewhere
            banner.put(new JSONObject().put("ImgType", "banner").put("ProImgPath", img("banner"))
                    .put("ImgName", b.optString("image")).put("url", "/banner/" + cat));
        }
        List<JSONObject> tops = shopTops();
        for (JSONObject t : tops.subList(0, Math.min(6, tops.size()))) {
            banner.put(new JSONObject().put("ImgType", "cat").put("ProImgPath", img("tile"))
                    .put("ImgName", t.optString("image", "tile_" + t.optInt("id") + ".png"))
                    .put("url", "/" + slug(t.optString("name")) + "/" + t.optInt("id")));
        }
        JSONArray catname = new JSONArray();
        JSONObject rows = new JSONObject();
        for (JSONObject t : tops) {
            if (catname.length() == MAX_HOME_ROWS) break;
            JSONArray row = new JSONArray();
            for (JSONObject c : children(t.optInt("id"))) {
                if (groupCount(c.optInt("id")) == 0) continue;
                row.put(new JSONObject().put("ProImgPath", img("row"))
                        .put("ImgName", c.optString("image", "row_" + c.optInt("id") + ".png"))
                        .put("url", "/" + slug(c.optString("name")) + "/" + c.optInt("id")));
            }
            if (row.length() == 0) continue;
            rows.put("key" + catname.length(), row);
            catname.put(new JSONObject().put("catname", t.optString("name")).put("catid", t.optInt("id")));
        }
        // Best sellers: product groups by units sold, in stock only.
        List<List<JSONObject>> groups = groups(sellable());
        groups.removeIf(g -> stock(g) <= 0);
        groups.sort(Comparator.comparingInt((List<JSONObject> g) -> g.stream().mapToInt(p -> p.optInt("sold")).sum()).reversed());
        JSONArray best = new JSONArray();
        for (List<JSONObject> g : groups.subList(0, Math.min(6, groups.size()))) {
            JSONObject p = rep(g);
            best.put(new JSONObject().put("prodtmappid", p.optInt("mapid")).put("proimg", firstImage(p))
                    .put("productname", p.optString("name")).put("productMRP", p.optInt("mrp"))
                    .put("FinalPrice", p.optInt("price")).put("ProDiscount", discount(p)));
        }
        return new JSONObject().put("banner", banner).put("catname", catname).put("banerlist", rows)
                .put("bestseller", best).toString();
    }

    // ---- categories, listings, filters, search ----------------------------------------------

    /** All descendants of a category, each followed by a comma (the app appends and trims). */
    private String allChild(String id) throws JSONException {
        StringBuilder b = new StringBuilder();
        JSONObject c = category(toInt(id, -1));
        if (c != null) {
            for (int d : subtree(c.optInt("id"))) {
                if (d != c.optInt("id")) b.append(d).append(',');
            }
        }
        return new JSONObject().put("catId", b.toString()).toString();
    }

    private String listing(ShopServer.Req r, boolean offersOnly) throws JSONException {
        List<JSONObject[]> found = query(r::field, offersOnly);
        int from = Math.max(0, toInt(r.field("pid"), 0));
        int per = toInt(r.field("perpage"), 12);
        if (per <= 0) per = 12;
        if (from >= found.size()) return ""; // the app shows "No more products!"
        JSONArray out = new JSONArray();
        for (JSONObject[] f : found.subList(from, Math.min(found.size(), from + per))) out.put(f[1]);
        return out.toString();
    }

    /**
     * Filters products by the listing form fields, keeps one entry per product (the first matching
     * variant in stock), and sorts. Each result is {representative product, listing card}.
     */
    private List<JSONObject[]> query(Function<String, String> f, boolean offersOnly) throws JSONException {
        Set<Integer> cats = null;
        for (String c : values(f.apply("category_id"))) {
            if (cats == null) cats = new HashSet<>();
            cats.addAll(subtree(toInt(c, -1)));
        }
        Set<String> brands = lower(values(f.apply("barand_id")));
        Set<String> sizes = lower(values(f.apply("size")));
        Set<String> colours = lower(values(f.apply("color")));
        int min = toInt(f.apply("minprice"), 0), max = toInt(f.apply("maxprice"), 0);
        int minDiscount = Integer.MAX_VALUE;
        for (String d : values(f.apply("mindiscount"))) minDiscount = Math.min(minDiscount, toInt(d, Integer.MAX_VALUE));
        if (minDiscount == Integer.MAX_VALUE) minDiscount = 0;
        if (offersOnly) minDiscount = Math.max(minDiscount, 1);
        Map<String, Set<String>> features = featureGroups(values(f.apply("feature")));
        String name = f.apply("proName") == null ? "" : f.apply("proName").trim().toLowerCase(Locale.ROOT);
        if (name.equals("0")) name = "";

        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject p : sellable()) {
            if (cats != null && !cats.contains(p.optInt("catid"))) continue;
            if (!brands.isEmpty() && !brands.contains(String.valueOf(p.optInt("brandid")))) continue;
            if (!sizes.isEmpty() && !sizes.contains(p.optString("size").toLowerCase(Locale.ROOT))) continue;
            if (!colours.isEmpty() && !colours.contains(hex(p).toLowerCase(Locale.ROOT))
                    && !colours.contains(p.optString("color").toLowerCase(Locale.ROOT))) continue;
            int price = p.optInt("price");
            if (price < min || (max > 0 && price > max)) continue;
            if (discount(p) < minDiscount) continue;
            if (!hasFeatures(p, features)) continue;
            if (!name.isEmpty() && !(p.optString("name") + " " + p.optString("brand")).toLowerCase(Locale.ROOT).contains(name)) continue;
            matching.add(p);
        }
        List<JSONObject[]> out = new ArrayList<>();
        for (List<JSONObject> g : groups(matching)) {
            JSONObject p = rep(g);
            JSONObject card = new JSONObject()
                    .put("image", firstImage(p)).put("ProName", p.optString("name"))
                    .put("FinalPrice", p.optInt("price")).put("productMRP", p.optInt("mrp"))
                    .put("ProDiscount", discount(p)).put("prodtmappid", p.optInt("mapid"))
                    .put("proQnty", stock(g)).put("totalrating", average(p))
                    .put("ProId", p.optInt("proid")).put("BrandName", p.optString("brand"));
            out.add(new JSONObject[] {p, card});
        }
        Comparator<JSONObject[]> order;
        switch (f.apply("pageorder") == null ? "0" : f.apply("pageorder").trim()) {
            case "1": // price high to low
                order = Comparator.comparingInt((JSONObject[] a) -> a[0].optInt("price")).reversed();
                break;
            case "2": // price low to high
                order = Comparator.comparingInt((JSONObject[] a) -> a[0].optInt("price"));
                break;
            case "3": // discount, highest first
                order = Comparator.comparingInt((JSONObject[] a) -> discount(a[0])).reversed();
                break;
            case "4": // newest first
                order = Comparator.comparing((JSONObject[] a) -> a[0].optString("added"))
                        .thenComparingInt(a -> a[0].optInt("mapid")).reversed();
                break;
            default:
                order = null;
        }
        if (order != null) out.sort(order);
        return out;
    }

    /** Facets of the given categories (a comma list, each with its descendants). */
    private String filters(String catIds) throws JSONException {
        Set<Integer> cats = new HashSet<>();
        for (String c : values(catIds)) cats.addAll(subtree(toInt(c, -1)));
        List<JSONObject> ps = new ArrayList<>();
        for (JSONObject p : sellable()) if (cats.contains(p.optInt("catid"))) ps.add(p);
        if (ps.isEmpty()) return "";
        Map<Integer, String> brands = new LinkedHashMap<>();
        Set<String> colours = new LinkedHashSet<>(), sizes = new LinkedHashSet<>(), features = new LinkedHashSet<>();
        int lo = Integer.MAX_VALUE, hi = 0, best = 0;
        JSONArray featuremap = new JSONArray();
        for (JSONObject p : ps) {
            brands.putIfAbsent(p.optInt("brandid"), p.optString("brand"));
            if (!hex(p).isEmpty()) colours.add(hex(p));
            if (!p.optString("size").isEmpty()) sizes.add(p.optString("size"));
            lo = Math.min(lo, p.optInt("price"));
            hi = Math.max(hi, p.optInt("price"));
            best = Math.max(best, discount(p));
            JSONObject fm = p.optJSONObject("feature");
            if (fm == null) continue;
            for (Iterator<String> it = fm.keys(); it.hasNext(); ) {
                String k = it.next(), v = fm.optString(k);
                if (features.add(k + "\n" + v)) featuremap.put(new JSONObject().put("LeftValue", k).put("RightValue", v));
            }
        }
        JSONArray brandlist = new JSONArray(), filcolor = new JSONArray(), filsize = new JSONArray(), fildiscount = new JSONArray();
        for (Map.Entry<Integer, String> b : brands.entrySet()) {
            brandlist.put(new JSONObject().put("BrandName", b.getValue()).put("BrandID", String.valueOf(b.getKey())));
        }
        for (String c : colours) filcolor.put(new JSONObject().put("value", c));
        for (String z : sizes) filsize.put(new JSONObject().put("value", z));
        for (int d : DISCOUNT_STEPS) {
            if (d <= best) fildiscount.put(new JSONObject().put("Displayval", d + "% and above").put("Fid", String.valueOf(d)));
        }
        lo = lo / 100 * 100;
        hi = (hi + 99) / 100 * 100;
        if (hi <= lo) hi = lo + 100;
        return new JSONObject().put("brandlist", brandlist).put("filcolor", filcolor).put("filsize", filsize)
                .put("fildiscount", fildiscount).put("featuremap", featuremap)
                .put("price", new JSONObject().put("minprice", lo).put("maxprice", hi)).toString();
    }

    /** Suggestions {"0": {id (category), name, brandid, brandname}, …}; "" when nothing matches. */
    private String search(String text) throws JSONException {
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return "";
        JSONObject out = new JSONObject();
        Set<String> seen = new HashSet<>();
        for (JSONObject c : objects("categories")) {
            int id = c.optInt("id");
            if (out.length() < 10 && c.optString("name").toLowerCase(Locale.ROOT).contains(q) && groupCount(id) > 0
                    && seen.add("c" + id)) {
                out.put(String.valueOf(out.length()), new JSONObject().put("id", String.valueOf(id))
                        .put("name", c.optString("name")).put("brandid", "0").put("brandname", ""));
            }
        }
        for (JSONObject p : sellable()) {
            String hay = (p.optString("name") + " " + p.optString("brand")).toLowerCase(Locale.ROOT);
            if (out.length() < 10 && hay.contains(q) && seen.add(p.optString("name") + "|" + p.optInt("brandid"))) {
                out.put(String.valueOf(out.length()), new JSONObject().put("id", String.valueOf(p.optInt("catid")))
                        .put("name", p.optString("name")).put("brandid", String.valueOf(p.optInt("brandid")))
                        .put("brandname", p.optString("brand")));
            }
        }
        return out.length() == 0 ? "" : out.toString();
    }

    // ---- product ------------------------------------------------------------------------------

    private String detail(String mapid) throws JSONException {
        JSONObject p = product(mapid);
        if (p == null) return "";
        List<JSONObject> group = new ArrayList<>();
        for (JSONObject q : objects("products")) if (q.optInt("proid") == p.optInt("proid")) group.add(q);
        String colour = p.optString("color"), size = p.optString("size");
        // Sizes of this colour: "label:mapid:stock"; colours of the product: "hex:mapid", each
        // pointing at the variant of the same size when there is one.
        StringBuilder sizes = new StringBuilder(), colours = new StringBuilder();
        Map<String, JSONObject> byColour = new LinkedHashMap<>();
        for (JSONObject q : group) {
            if (q.optString("color").equals(colour) && !q.optString("size").isEmpty()) {
                if (sizes.length() > 0) sizes.append(',');
                sizes.append(q.optString("size")).append(':').append(q.optInt("mapid")).append(':').append(q.optInt("stock"));
            }
            String c = q.optString("color");
            if (c.isEmpty()) continue;
            JSONObject had = byColour.get(c);
            if (had == null || (!had.optString("size").equals(size) && q.optString("size").equals(size))) byColour.put(c, q);
        }
        for (JSONObject q : byColour.values()) {
            if (colours.length() > 0) colours.append(',');
            colours.append(hex(q)).append(':').append(q.optInt("mapid"));
        }
        JSONArray images = p.optJSONArray("images");
        StringBuilder image = new StringBuilder();
        for (int i = 0; images != null && i < images.length(); i++) {
            if (i > 0) image.append(',');
            image.append(images.optString(i));
        }
        // The app stores the gift's image without the image prefix, so the gift's is a full URL.
        String imageList = p.optBoolean("gift") ? img("") + firstImage(p) : image.toString();
        JSONObject product = new JSONObject()
                .put("prodtmappid", p.optInt("mapid")).put("ProId", p.optInt("proid"))
                .put("ProName", p.optString("name")).put("SKUNO", p.optString("sku"))
                .put("CompanyName", p.optString("company")).put("VendorID", p.optInt("vendorid"))
                .put("CatId", p.optInt("catid")).put("BrandID", p.optInt("brandid")).put("BrandName", p.optString("brand"))
                .put("productMRP", p.optInt("mrp")).put("FinalPrice", p.optInt("price"))
                .put("ProDiscount", discount(p)).put("quantityLeft", p.optInt("stock"))
                .put("totalrating", average(p)).put("image", imageList)
                .put("color", colours.toString()).put("Size", sizes.toString()).put("produtattr", hex(p));
        JSONArray reviews = new JSONArray();
        for (JSONObject v : objects("reviews")) {
            if (v.optInt("proid") != p.optInt("proid")) continue;
            reviews.put(new JSONObject().put("headline", v.optString("headline")).put("TotalValues", v.optInt("stars"))
                    .put("CreatedOn", v.optString("date")).put("review_des", v.optString("text"))
                    .put("FirstName", v.optString("first")).put("LastName", v.optString("last")));
        }
        return new JSONObject().put("product", product)
                .put("ratings", new JSONObject().put("rating", p.optInt("votes")).put("val", p.optInt("rating")))
                .put("creviews", new JSONObject().put("creview", reviews.length()))
                .put("reviews", reviews).toString();
    }

    /** The specification table of one variant (the app sends the map id as proId). */
    private String features(String mapid) throws JSONException {
        JSONObject p = product(mapid);
        if (p == null) return "";
        JSONArray out = new JSONArray();
        out.put(row("Brand", p.optString("brand")));
        JSONObject fm = p.optJSONObject("feature");
        if (fm != null) {
            for (Iterator<String> it = fm.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(row(k, fm.optString(k)));
            }
        }
        if (!p.optString("color").isEmpty()) out.put(row("Colour", p.optString("color")));
        if (!p.optString("size").isEmpty()) out.put(row("Size", p.optString("size")));
        out.put(row("SKU", p.optString("sku")));
        out.put(row("Sold by", p.optString("company")));
        return out.toString();
    }

    private static JSONObject row(String left, String right) throws JSONException {
        return new JSONObject().put("LeftValue", left).put("RightValue", right);
    }

    private String similar(String catId) throws JSONException {
        JSONArray out = new JSONArray();
        if (category(toInt(catId, -1)) == null) return out.toString();
        Map<String, String> form = Map.of("category_id", catId, "pageorder", "3");
        for (JSONObject[] f : query(form::get, false)) {
            if (out.length() == 10) break;
            JSONObject p = f[0];
            out.put(new JSONObject().put("ProName", p.optString("name")).put("productMRP", p.optInt("mrp"))
                    .put("FinalPrice", p.optInt("price")).put("ProDiscount", discount(p))
                    .put("proImg", firstImage(p)).put("prodtmappid", p.optInt("mapid")));
        }
        return out.toString();
    }

    /** Records a back-in-stock request in memory (data key "notices"). */
    private String notifyMe(ShopServer.Req r) throws JSONException {
        JSONObject p = product(r.field("promapid"));
        String email = r.field("emailid").trim();
        if (p == null || !email.contains("@")) return "";
        JSONArray notices = s.data.optJSONArray("notices");
        if (notices == null) s.data.put("notices", notices = new JSONArray());
        notices.put(new JSONObject().put("promapid", p.optInt("mapid")).put("proid", p.optInt("proid"))
                .put("SKUNO", r.field("SKUNO")).put("vendorId", r.field("vendorId")).put("price", r.field("price"))
                .put("emailid", email));
        return new JSONObject().put("saved", true).put("notices", notices.length()).toString();
    }

    // ---- delivery -----------------------------------------------------------------------------

    private String pincode(String pin) throws JSONException {
        JSONObject p = null;
        for (JSONObject q : objects("pincodes")) if (q.optString("pin").equals(pin)) p = q;
        if (p == null) return ""; // unknown PIN: "Invalid Pin Code"
        boolean ship = p.optBoolean("shipment");
        return new JSONObject().put("total", 1).put("pincode", pin)
                .put("CityName", p.optString("city")).put("StateName", p.optString("state"))
                .put("COD_Capability", ship && p.optBoolean("cod") ? "YES" : "NO")
                .put("Online_capability", ship && p.optBoolean("online") ? "YES" : "NO")
                // Above Max_amt (the COD limit) cash on delivery is not offered.
                .put("Max_amt", ship && p.optBoolean("cod") ? p.optInt("maxcod") : 0)
                .put("Max_amt_cod", "NO").toString();
    }

    private String shipCharge(String amount) throws JSONException {
        int total = toInt(amount, 0);
        JSONObject rule = s.data.optJSONObject("shipping");
        int charge = rule == null || total <= 0 || total >= rule.optInt("freeabove") ? 0 : rule.optInt("charge");
        return new JSONObject().put("shipamt", charge).toString();
    }

    /** Stock of each map id, in the order sent ("12~34"); unknown ids count as out of stock. */
    private String stockCheck(String ids) throws JSONException {
        JSONArray pro = new JSONArray();
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split("~")) {
                JSONObject p = product(id.trim());
                pro.put(new JSONObject().put("promapid", toInt(id.trim(), 0)).put("proQnty", p == null ? 0 : p.optInt("stock")));
            }
        }
        return new JSONObject().put("EMI", s.data.optInt("emiminimum")).put("pro", pro).toString();
    }

    // ---- offers ---------------------------------------------------------------------------------

    private String couponBanner() throws JSONException {
        String name = s.data.optString("couponbanner");
        if (name.isEmpty()) return "";
        return new JSONObject().put("imagepath", img("coupon")).put("imagename", name).toString();
    }

    /** One offer image per sub-category of catid that has products at discid% off or more. */
    private String offers(String catId, String discId) throws JSONException {
        JSONObject top = category(toInt(catId, -1));
        int d = Math.max(1, toInt(discId, 0));
        if (top == null) return "";
        StringBuilder catlist = new StringBuilder();
        for (JSONObject t : shopTops()) {
            if (catlist.length() > 0) catlist.append('#');
            catlist.append(t.optInt("id")).append(',').append(t.optString("name"));
        }
        List<JSONObject> kids = children(top.optInt("id"));
        if (kids.isEmpty()) kids = List.of(top);
        JSONArray out = new JSONArray();
        for (JSONObject k : kids) {
            int id = k.optInt("id"), n = 0;
            Set<Integer> sub = subtree(id);
            for (JSONObject p : sellable()) if (sub.contains(p.optInt("catid")) && discount(p) >= d) n++;
            if (n == 0) continue;
            out.put(new JSONObject().put("catlist", catlist.toString()).put("ProImgPath", img(""))
                    .put("ImgName", "offer_" + id + "_" + d + ".png").put("url", "/offer/" + id + "?disc=" + d)
                    .put("catname", k.optString("name")).put("count", n));
        }
        return out.length() == 0 ? "" : out.toString(); // "" shows "Offer not available"
    }

    /** Tabs of sale banners; a banner is shown only when its filtered listing has products. */
    private String winter() throws JSONException {
        JSONArray catname = new JSONArray();
        JSONObject rows = new JSONObject();
        JSONArray tabs = s.list("winter");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.optJSONObject(i);
            JSONArray banners = tab == null ? null : tab.optJSONArray("banners");
            JSONArray row = new JSONArray();
            for (int j = 0; banners != null && j < banners.length(); j++) {
                JSONObject b = banners.optJSONObject(j);
                if (b == null) continue;
                String[] price = (b.optString("price", "0-0") + "-0").split("-");
                Map<String, String> form = new LinkedHashMap<>();
                form.put("category_id", String.valueOf(b.optInt("catid")));
                form.put("barand_id", b.optString("brand", "0"));
                form.put("minprice", price[0]);
                form.put("maxprice", price[1]);
                form.put("mindiscount", b.optString("discount", "0"));
                form.put("color", b.optString("color", "0"));
                form.put("size", b.optString("size", "0"));
                form.put("pageorder", b.optString("pageorder", "0"));
                form.put("feature", b.optString("feature", "0"));
                if (category(b.optInt("catid")) == null || query(form::get, false).isEmpty()) continue;
                String url = "/winter/" + b.optInt("catid") + "/&brand=" + form.get("barand_id")
                        + "&price=" + price[0] + "-" + price[1] + "&discount=" + form.get("mindiscount")
                        + "&color=" + form.get("color") + "&size=" + form.get("size")
                        + "&pageorder=" + form.get("pageorder") + "&feature=" + form.get("feature");
                row.put(new JSONObject().put("ProImgPath", img("winter")).put("ImgName", b.optString("image")).put("url", url));
            }
            if (row.length() == 0) continue;
            rows.put("key" + catname.length(), row);
            catname.put(new JSONObject().put("Catnme", tab.optString("name")));
        }
        if (!rows.has("key0")) rows.put("key0", new JSONArray());
        return new JSONObject().put("catname", catname).put("banerlist", rows).toString();
    }

    // ---- data helpers ---------------------------------------------------------------------------

    /** Image URL under the server's img/ folder ("" gives the folder itself, ending in '/'). */
    private String img(String name) {
        return s.base() + "img/" + name;
    }

    /** The objects of a data array (products, categories, pincodes, reviews …). */
    private List<JSONObject> objects(String key) {
        JSONArray a = s.list(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private JSONObject product(String mapid) {
        int id = toInt(mapid, Integer.MIN_VALUE);
        for (JSONObject p : objects("products")) if (p.optInt("mapid") == id) return p;
        return null;
    }

    /** Products that can be listed: everything except the free gift. */
    private List<JSONObject> sellable() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : objects("products")) if (!p.optBoolean("gift")) out.add(p);
        return out;
    }

    private JSONObject category(int id) {
        for (JSONObject c : objects("categories")) if (c.optInt("id") == id) return c;
        return null;
    }

    private List<JSONObject> children(int parent) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : objects("categories")) if (c.optInt("parent") == parent && c.optInt("id") != parent) out.add(c);
        return out;
    }

    /** Top-level categories that hold products (not the offer and sale entries). */
    private List<JSONObject> shopTops() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : children(0)) if (!t.has("special") && groupCount(t.optInt("id")) > 0) out.add(t);
        return out;
    }

    /** The category and all its descendants (empty for an unknown id). */
    private Set<Integer> subtree(int id) {
        Set<Integer> out = new LinkedHashSet<>();
        if (category(id) == null) return out;
        List<Integer> todo = new ArrayList<>(List.of(id));
        while (!todo.isEmpty()) {
            int c = todo.remove(0);
            if (!out.add(c)) continue;
            for (JSONObject k : children(c)) todo.add(k.optInt("id"));
        }
        return out;
    }

    /** Number of products (variant groups) in a category and its descendants. */
    private int groupCount(int catId) {
        Set<Integer> sub = subtree(catId);
        Set<Integer> ids = new HashSet<>();
        for (JSONObject p : sellable()) if (sub.contains(p.optInt("catid"))) ids.add(p.optInt("proid"));
        return ids.size();
    }

    /** Groups variants by product id, keeping the order of first appearance. */
    private static List<List<JSONObject>> groups(List<JSONObject> ps) {
        Map<Integer, List<JSONObject>> m = new LinkedHashMap<>();
        for (JSONObject p : ps) m.computeIfAbsent(p.optInt("proid"), k -> new ArrayList<>()).add(p);
        return new ArrayList<>(m.values());
    }

    /** The variant that stands for a group: the first in stock, else the first. */
    private static JSONObject rep(List<JSONObject> g) {
        for (JSONObject p : g) if (p.optInt("stock") > 0) return p;
        return g.get(0);
    }

    private static int stock(List<JSONObject> g) {
        int n = 0;
        for (JSONObject p : g) n += Math.max(0, p.optInt("stock"));
        return n;
    }

    static int discount(JSONObject p) {
        int mrp = p.optInt("mrp"), price = p.optInt("price");
        return mrp > 0 && price < mrp ? Math.round((mrp - price) * 100f / mrp) : 0;
    }

    /** Average rating (rating holds the sum of votes), one decimal. */
    private static double average(JSONObject p) {
        int votes = p.optInt("votes");
        return votes <= 0 ? 0 : Math.round(p.optInt("rating") * 10.0 / votes) / 10.0;
    }

    private String hex(JSONObject p) {
        String c = p.optString("color");
        JSONObject map = s.data.optJSONObject("colours");
        return c.isEmpty() || map == null ? c : map.optString(c, c);
    }

    private static String firstImage(JSONObject p) {
        JSONArray a = p.optJSONArray("images");
        return a == null || a.length() == 0 ? "" : a.optString(0);
    }

    /** Selected feature values grouped by the feature name they belong to. */
    private Map<String, Set<String>> featureGroups(List<String> selected) {
        Map<String, Set<String>> m = new LinkedHashMap<>();
        for (String v : selected) {
            for (JSONObject p : sellable()) {
                JSONObject fm = p.optJSONObject("feature");
                if (fm == null) continue;
                for (Iterator<String> it = fm.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (fm.optString(k).equalsIgnoreCase(v)) m.computeIfAbsent(k, x -> new HashSet<>()).add(v.toLowerCase(Locale.ROOT));
                }
            }
        }
        return m;
    }

    /** Every selected feature name must match one of its selected values. */
    private static boolean hasFeatures(JSONObject p, Map<String, Set<String>> wanted) {
        JSONObject fm = p.optJSONObject("feature");
        for (Map.Entry<String, Set<String>> e : wanted.entrySet()) {
            String v = fm == null ? null : fm.optString(e.getKey(), null);
            if (v == null || !e.getValue().contains(v.toLowerCase(Locale.ROOT))) return false;
        }
        return true;
    }

    /** A comma list from the app ("0", "5,7", "'XL','L'", "0,'M'"), without quotes and "0"s. */
    private static List<String> values(String v) {
        List<String> out = new ArrayList<>();
        if (v == null) return out;
        for (String x : v.split(",")) {
            x = x.trim().replaceAll("^['\"]+|['\"]+$", "").trim();
            if (!x.isEmpty() && !x.equals("0")) out.add(x);
        }
        return out;
    }

    private static Set<String> lower(List<String> l) {
        Set<String> out = new HashSet<>();
        for (String x : l) out.add(x.toLowerCase(Locale.ROOT));
        return out;
    }

    private static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String slug(String name) {
        String x = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return x.isEmpty() ? "c" : x;
    }
}
