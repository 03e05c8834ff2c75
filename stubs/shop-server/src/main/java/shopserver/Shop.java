package shopserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stand-in shop's in-memory state and its answer to each service value, by php file. */
class Shop {

    private static final Map<String, List<String>> SERVICES = Map.of(
            "service_general.php", List.of("get_country", "get_category", "get_product", "get_contest", "get_banner",
                    "get_favorite_product", "get_pincode_suggest"),
            "service_recipe.php", List.of("get_recipe_category", "get_user_recipe_category", "get_popular_recipe",
                    "add_recipe", "update_recipe", "delete_recipe", "add_recipe_alt", "get_favorite_recipe"),
            "service_register.php", List.of("register_user"),
            "service_login.php", List.of("login_user"),
            "service_rate.php", List.of("get_recipe_rate", "add_recipe_rate_review", "get_product_rate",
                    "add_product_rate_review"),
            "service_like.php", List.of("recipe_favorite", "product_favorite"),
            "service_cart.php", List.of("add_item_to_cart", "get_cart_items", "remove_cart_item", "update_cart_item",
                    "get_order_history", "get_cart_item_from_cart_id", "place_order_part_1", "place_order_part_2",
                    "cancel_order", "cancel_single_item", "check_cart_otp", "resend_cart_otp", "apply_coupon",
                    "clear_coupon", "update_delivery_pincode", "get_delivery_address", "skip_cart_verification"),
            "service_user_profile.php", List.of("change_user_profile", "forget_password", "check_security",
                    "change_forget_password", "change_password"));
    private static final String SEPARATOR = "&xx5895";

    static class User {
        int id;
        String password, code;
        boolean codeOk;
        Map<String, String> profile = new LinkedHashMap<>();
        Set<String> favorites = new HashSet<>();
        List<JSONObject> addresses = new ArrayList<>();
        Cart cart;
        List<Cart> orders = new ArrayList<>();
    }

    static class Cart {
        int id;
        List<Item> items = new ArrayList<>();
        JSONObject coupon, pincode, address;
        String phone, otp, date, status, notes = "";
        boolean verified;
        int slug;
    }

    static class Item {
        int id, pid, qty, slug = 1;
        JSONObject row;
        String status = "Placed", reason = "";
    }

    static class Recipe {
        int id, uid, cat;
        String name, difficulty, prep, cook;
        List<String> material, steps, images;
        boolean approved;
    }

    private final JSONObject data;
    private final String images;
    private final Consumer<String> log;
    private final Random random = new Random();
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Map<Integer, String[]>> ratings = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUser = 1, nextRecipe = 1, nextCart = 1001, nextItem = 1, nextAddress = 1, nextUpload = 1;

    Shop(JSONObject data, String images, Consumer<String> log) throws JSONException {
        this.data = data;
        this.images = images;
        this.log = log;
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONArray ps = cats.getJSONObject(i).getJSONArray("products");
            for (int j = 0; j < ps.length(); j++) products.put(ps.getJSONObject(j).getInt("id"), ps.getJSONObject(j));
        }
        JSONArray us = data.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = newUser(o.getInt("u_id"), o.getString("u_password"));
            for (String k : new String[]{"u_name", "u_email", "u_phone", "u_pincode", "u_city", "u_state",
                    "u_country_name", "u_address", "u_locality", "isCompanyUser"}) u.profile.put(k, o.getString(k));
        }
        JSONArray rs = data.getJSONArray("recipes");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject o = rs.getJSONObject(i);
            Recipe r = new Recipe();
            r.id = o.getInt("id");
            r.uid = o.getInt("uid");
            r.cat = o.getInt("cat");
            r.name = o.getString("name");
            r.difficulty = o.getString("difficulty");
            r.prep = o.getString("preparation_time");
            r.cook = o.getString("cooking_time");
            r.approved = o.getBoolean("approved");
            r.material = strings(o.getJSONArray("material"));
            r.steps = strings(o.getJSONArray("steps"));
            r.images = strings(o.getJSONArray("images"));
            recipes.put(r.id, r);
            nextRecipe = Math.max(nextRecipe, r.id + 1);
        }
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    synchronized void approve(int rid) {
        recipes.get(rid).approved = true;
    }

    synchronized JSONObject handle(String file, Map<String, String> p) throws JSONException {
        String service = v(p, "service");
        if (!SERVICES.getOrDefault(file, List.of()).contains(service)) return fail("Unknown service");
        User u = users.get(num(p.get("uid")));
        switch (service) {
            case "get_country":
                return ok().put("result", data.getJSONArray("countries"));
            case "get_category": {
                JSONArray result = new JSONArray();
                JSONArray cats = data.getJSONArray("categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    JSONArray ps = new JSONArray();
                    for (int j = 0; j < c.getJSONArray("products").length(); j++)
                        ps.put(productJson(c.getJSONArray("products").getJSONObject(j), u));
                    result.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                            .put("image_path", images + c.getString("image")).put("products", ps));
                }
                return ok().put("cart_count", cartCount(u)).put("result", result);
            }
            case "get_product": {
                JSONArray result = new JSONArray();
                for (JSONObject pr : products.values()) result.put(productJson(pr, u));
                return ok().put("cart_count", cartCount(u)).put("result", result);
            }
            case "get_contest": {
                JSONArray ids = data.getJSONArray("contests"), result = new JSONArray();
                for (int i = 0; i < ids.length(); i++) result.put(productJson(products.get(ids.getInt(i)), u));
                return ok().put("cart_count", cartCount(u)).put("result", result);
            }
            case "get_banner": {
                JSONArray banners = data.getJSONArray("banners"), result = new JSONArray();
                int limit = num(p.get("limit"));
                for (int i = 0; i < banners.length() && (limit < 0 || i < limit); i++) {
                    JSONObject b = banners.getJSONObject(i);
                    result.put(new JSONObject().put("id", b.getString("id")).put("title", b.getString("title"))
                            .put("image_path", images + b.getString("image")));
                }
                return ok().put("result", result);
            }
            case "get_favorite_product": {
                JSONArray result = new JSONArray();
                for (JSONObject pr : products.values())
                    if (u != null && u.favorites.contains("p" + pr.getInt("id"))) result.put(productJson(pr, u));
                return result.length() == 0 ? fail("No favourite product found") : ok().put("result", result);
            }
            case "get_pincode_suggest": {
                JSONArray result = new JSONArray();
                JSONArray pins = data.getJSONArray("pincodes");
                for (int i = 0; i < pins.length(); i++)
                    if (pins.getJSONObject(i).getString("pincode").startsWith(v(p, "pincode").trim()))
                        result.put(pins.getJSONObject(i));
                return new JSONObject().put("result", result);
            }
            case "get_recipe_category": {
                JSONArray result = new JSONArray();
                JSONArray cats = data.getJSONArray("recipe_categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    JSONObject o = new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"));
                    if (v(p, "r_required").equals("1")) {
                        JSONArray rs = new JSONArray();
                        for (Recipe r : recipes.values()) if (r.approved && r.cat == c.getInt("id")) rs.put(recipeJson(r, u));
                        o.put("recipes", rs);
                    }
                    result.put(o);
                }
                return ok().put("cart_count", cartCount(u)).put("result", result);
            }
            case "get_user_recipe_category": {
                if (u == null || recipes.values().stream().noneMatch(r -> r.uid == u.id)) return fail("No recipe found");
                JSONArray result = new JSONArray();
                JSONArray cats = data.getJSONArray("recipe_categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    JSONArray rs = new JSONArray();
                    for (Recipe r : recipes.values()) if (r.uid == u.id && r.cat == c.getInt("id")) rs.put(recipeJson(r, u));
                    result.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("recipes", rs));
                }
                return ok().put("result", result);
            }
            case "get_popular_recipe": {
                List<Recipe> list = new ArrayList<>();
                for (Recipe r : recipes.values()) if (r.approved) list.add(r);
                list.sort((a, b) -> Double.compare(Double.parseDouble(rate("r" + b.id)), Double.parseDouble(rate("r" + a.id))));
                JSONArray result = new JSONArray();
                for (Recipe r : list) result.put(recipeJson(r, u));
                return list.isEmpty() ? fail("No recipe found") : ok().put("result", result);
            }
            case "get_favorite_recipe": {
                JSONArray result = new JSONArray();
                for (Recipe r : recipes.values())
                    if (u != null && u.favorites.contains("r" + r.id) && (r.approved || r.uid == u.id)) result.put(recipeJson(r, u));
                return result.length() == 0 ? fail("No favourite recipe found") : ok().put("result", result);
            }
            case "add_recipe": {
                if (u == null) return fail("Please login first");
                Recipe r = new Recipe();
                String error = fillRecipe(r, p);
                if (error != null) return fail(error);
                r.images = new ArrayList<>();
                if (!v(p, "recipe_img").isEmpty()) {
                    String img = store(v(p, "recipe_img"));
                    if (img == null) return fail("Invalid image");
                    r.images.add(img);
                }
                r.id = nextRecipe++;
                r.uid = u.id;
                recipes.put(r.id, r);
                return ok("Recipe added, it will be shown after approval").put("rid", r.id);
            }
            case "update_recipe": {
                Recipe r = recipes.get(num(p.get("rid")));
                if (r == null || u == null || r.uid != u.id) return fail("Recipe not found");
                String error = fillRecipe(r, p);
                return error != null ? fail(error) : ok("Recipe updated");
            }
            case "delete_recipe":
                return recipes.remove(num(p.get("rid"))) == null ? fail("Recipe not found") : ok("Recipe deleted");
            case "add_recipe_alt": {
                Recipe r = recipes.get(num(p.get("rid")));
                if (r == null) return fail("Recipe not found");
                String img = store(v(p, "recipe_img"));
                if (img == null) return fail("Invalid image");
                r.images.add(img);
                return ok("Image uploaded").put("image_path", images + img);
            }
            case "register_user": {
                String email = v(p, "u_email").trim();
                if (byEmail(email) != null) return fail("This email is already registered");
                User n = newUser(nextUser, v(p, "u_password"));
                n.profile.put("u_name", v(p, "u_name"));
                n.profile.put("u_email", email);
                n.profile.put("u_phone", v(p, "u_phone"));
                for (String k : new String[]{"u_pincode", "u_city", "u_state", "u_country_name", "u_address"}) n.profile.put(k, "");
                n.profile.put("u_locality", v(p, "u_locality"));
                n.profile.put("isCompanyUser", "0");
                log.accept("Registered " + email + " (device " + v(p, "u_imei") + ", token " + v(p, "u_gcmid") + ")");
                return ok("Registration successful");
            }
            case "login_user": {
                User l = byEmail(v(p, "u_email").trim());
                if (l == null || !l.password.equals(v(p, "u_password"))) return fail("Invalid email or password");
                return ok("Login successful").put("result", profile(l));
            }
            case "get_recipe_rate":
                return recipes.containsKey(num(p.get("rid"))) ? rateJson("r" + num(p.get("rid"))) : fail("Recipe not found");
            case "get_product_rate":
                return products.containsKey(num(p.get("pid"))) ? rateJson("p" + num(p.get("pid"))) : fail("Product not found");
            case "add_recipe_rate_review":
                return recipes.containsKey(num(p.get("rid"))) ? addRate(u, "r" + num(p.get("rid")), p) : fail("Recipe not found");
            case "add_product_rate_review":
                return products.containsKey(num(p.get("pid"))) ? addRate(u, "p" + num(p.get("pid")), p) : fail("Product not found");
            case "recipe_favorite":
                return recipes.containsKey(num(p.get("rid"))) ? favorite(u, "r" + num(p.get("rid")), p) : fail("Recipe not found");
            case "product_favorite":
                return products.containsKey(num(p.get("pid"))) ? favorite(u, "p" + num(p.get("pid")), p) : fail("Product not found");
            case "add_item_to_cart": {
                if (u == null) return fail("Please login first");
                JSONObject pr = products.get(num(p.get("pid")));
                if (pr == null) return fail("Product not found");
                JSONObject row = null;
                for (int i = 0; i < pr.getJSONArray("pricing").length(); i++)
                    if (pr.getJSONArray("pricing").getJSONObject(i).getString("id").equals(v(p, "priceid")))
                        row = pr.getJSONArray("pricing").getJSONObject(i);
                if (row == null) return fail("Please select a price");
                int qty = num(p.get("qty"));
                if (qty < 1) return fail("Please enter a valid quantity");
                Item item = null;
                for (Item it : u.cart.items) if (it.row == row) item = it;
                if (item == null) {
                    item = new Item();
                    item.id = nextItem++;
                    item.pid = pr.getInt("id");
                    item.row = row;
                    u.cart.items.add(item);
                }
                item.qty += qty;
                return ok("Item added to cart").put("cart_count", cartCount(u));
            }
            case "get_cart_items": {
                if (u == null || u.cart.items.isEmpty()) return fail("No item in cart");
                Cart c = u.cart;
                double[] t = totals(c);
                JSONArray items = new JSONArray();
                for (Item it : c.items)
                    items.put(new JSONObject().put("id", it.id).put("qty", String.valueOf(it.qty)).put("product_detail", detail(it, u)));
                JSONObject pin = c.pincode;
                return ok().put("result", new JSONObject().put("cart_id", c.id).put("total_ship_charge", t[2])
                        .put("sub_total", t[0]).put("discount", t[1]).put("final_total", t[4])
                        .put("isDeliveryPincodeAvailable", pin == null ? "0" : "1")
                        .put("zip", pin == null ? "" : pin.getString("pincode")).put("city", pin == null ? "" : pin.getString("city"))
                        .put("state", pin == null ? "" : pin.getString("state")).put("country", pin == null ? "" : pin.getString("country"))
                        .put("items", items));
            }
            case "update_cart_item":
            case "remove_cart_item": {
                Item item = null;
                if (u != null) for (Item it : u.cart.items) if (it.id == num(p.get("cid"))) item = it;
                if (item == null) return fail("Cart item not found");
                JSONObject reply;
                if (service.equals("remove_cart_item")) {
                    u.cart.items.remove(item);
                    reply = ok("Item removed from cart").put("cart_count", cartCount(u));
                } else {
                    if (num(p.get("qty")) < 1) return fail("Please enter a valid quantity");
                    item.qty = num(p.get("qty"));
                    reply = ok("Item quantity updated");
                }
                return totals(reply, u.cart).put("total_price", totals(u.cart)[0]);
            }
            case "apply_coupon": {
                Cart c = cart(u, p);
                if (c == null || c.items.isEmpty()) return fail("Cart not found");
                JSONObject k = null;
                JSONArray coupons = data.getJSONArray("coupons");
                for (int i = 0; i < coupons.length(); i++)
                    if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(v(p, "coupon_code").trim())) k = coupons.getJSONObject(i);
                if (k == null) return fail("Invalid coupon code");
                if (totals(c)[0] < k.getDouble("min_total")) return fail("This coupon needs a sub total of Rs." + k.getInt("min_total"));
                c.coupon = k;
                return totals(ok("Coupon applied"), c);
            }
            case "clear_coupon": {
                Cart c = cart(u, p);
                if (c == null || c.coupon == null) return fail("No coupon applied");
                c.coupon = null;
                return totals(ok("Coupon removed"), c).put("tax", 0);
            }
            case "update_delivery_pincode": {
                Cart c = cart(u, p);
                if (c == null) return fail("Cart not found");
                JSONObject pin = pincode(v(p, "zip"));
                if (pin == null) return fail("Sorry, we do not deliver to " + v(p, "zip"));
                c.pincode = pin;
                return ok("Delivery available at " + pin.getString("area") + ", " + pin.getString("city"));
            }
            case "get_delivery_address":
                return u == null || u.addresses.isEmpty() ? fail("No saved address") : ok().put("result", new JSONArray(u.addresses));
            case "place_order_part_1": {
                Cart c = cart(u, p);
                if (c == null || c.items.isEmpty()) return fail("Cart not found");
                JSONObject pin = pincode(v(p, "u_pin"));
                if (pin == null) return ack(2, "Sorry, we do not deliver to " + v(p, "u_pin"));
                if (!v(p, "u_phone").matches("\\d{10}")) return ack(3, "Please enter a valid 10 digit mobile number");
                JSONObject a = new JSONObject().put("name", v(p, "u_name")).put("phone", v(p, "u_phone"))
                        .put("pincode", v(p, "u_pin")).put("address", v(p, "u_address")).put("locality", v(p, "u_locality"))
                        .put("city", v(p, "u_city")).put("state", v(p, "u_state")).put("country", v(p, "u_country"));
                JSONObject saved = null;
                for (JSONObject s : u.addresses) {
                    boolean same = true;
                    for (String k : a.keySet()) same &= a.getString(k).equals(s.getString(k));
                    if (same || s.getString("id").equals(v(p, "aid"))) saved = s;
                }
                if (saved == null) {
                    saved = new JSONObject().put("id", String.valueOf(nextAddress++));
                    u.addresses.add(saved);
                }
                for (String k : a.keySet()) saved.put(k, a.get(k));
                c.address = saved;
                c.pincode = pin;
                c.phone = v(p, "u_phone");
                c.verified = false;
                sendOtp(c);
                return ok("OTP sent to " + c.phone);
            }
            case "resend_cart_otp": {
                if (u == null || u.cart.otp == null) return fail("No order is waiting for an OTP");
                sendOtp(u.cart);
                return ok("OTP sent again to " + u.cart.phone);
            }
            case "check_cart_otp": {
                Cart c = cart(u, p);
                if (c == null || c.otp == null || !c.otp.equals(v(p, "otp").trim())) return fail("Invalid OTP");
                c.otp = null;
                c.verified = true;
                return totals(ok("Mobile number verified"), c).put("tax", 0);
            }
            case "skip_cart_verification": {
                if (u == null || !u.profile.get("isCompanyUser").equals("1")) return fail("Verification is needed for this account");
                Cart c = cart(u, p);
                if (c == null || c.items.isEmpty()) return fail("Cart not found");
                c.verified = true;
                return totals(ok("Verification skipped for company account"), c).put("tax", 0);
            }
            case "place_order_part_2": {
                Cart c = cart(u, p);
                if (c == null || c.items.isEmpty()) return fail("Cart not found");
                if (!c.verified) return fail("Please verify your mobile number first");
                c.date = LocalDate.now().toString();
                c.status = "Placed";
                c.slug = 1;
                u.orders.add(c);
                u.cart = newCart();
                return ok("Order placed successfully");
            }
            case "get_order_history": {
                if (u == null || u.orders.isEmpty()) return fail("No order found");
                JSONArray result = new JSONArray();
                for (int i = u.orders.size() - 1; i >= 0; i--) {
                    Cart o = u.orders.get(i);
                    result.put(new JSONObject().put("cart_id", o.id).put("orderdate", o.date).put("orderstatus", o.status)
                            .put("orderstatus_slug", o.slug).put("finaltotal", totals(o)[4]).put("item_count", o.items.size()));
                }
                return ok().put("result", result);
            }
            case "get_cart_item_from_cart_id": {
                Cart o = order(u, p);
                if (o == null) return fail("Order not found");
                double[] t = totals(o);
                JSONArray items = new JSONArray();
                for (Item it : o.items)
                    items.put(new JSONObject().put("id", it.id).put("qty", String.valueOf(it.qty)).put("orderitemstatus", it.status)
                            .put("orderitemstatus_slug", it.slug).put("reason", it.reason).put("product_detail", detail(it, u)));
                return ok().put("result", new JSONObject().put("cart_id", o.id).put("total_ship_charge", t[2]).put("subtotal", t[0])
                        .put("discount", t[1]).put("orderdate", o.date).put("orderstatus", o.status)
                        .put("total_shipping_discount", t[3]).put("finaltotal", t[4]).put("notes", o.notes).put("items", items));
            }
            case "cancel_order": {
                Cart o = order(u, p);
                if (o == null || o.slug != 1) return fail("This order cannot be cancelled");
                for (Item it : o.items) if (it.slug == 1) cancel(it, v(p, "reason"));
                o.status = "Cancelled";
                o.slug = 0;
                o.notes = v(p, "reason");
                return ok("Order cancelled");
            }
            case "cancel_single_item": {
                Cart o = order(u, p);
                Item item = null;
                if (o != null && o.slug == 1) for (Item it : o.items) if (it.id == num(p.get("ciid")) && it.slug == 1) item = it;
                if (item == null) return fail("This item cannot be cancelled");
                cancel(item, v(p, "reason"));
                if (o.items.stream().allMatch(it -> it.slug == 0)) {
                    o.status = "Cancelled";
                    o.slug = 0;
                    o.notes = v(p, "reason");
                }
                return ok("Item cancelled");
            }
            case "change_user_profile": {
                if (u == null) return fail("User not found");
                User other = byEmail(v(p, "u_email").trim());
                if (other != null && other != u) return fail("This email is already registered");
                String[][] keys = {{"u_name", "u_name"}, {"u_email", "u_email"}, {"u_phone", "u_phone"}, {"u_pin", "u_pincode"},
                        {"u_address", "u_address"}, {"u_locality", "u_locality"}, {"u_city", "u_city"}, {"u_state", "u_state"},
                        {"u_country", "u_country_name"}};
                for (String[] k : keys) u.profile.put(k[1], v(p, k[0]).trim());
                return ok("Profile updated").put("result", profile(u));
            }
            case "forget_password": {
                User f = byEmail(v(p, "email").trim());
                if (f == null) return fail("No account found for this email");
                f.code = String.valueOf(100000 + random.nextInt(900000));
                f.codeOk = false;
                log.accept("Security code for " + f.profile.get("u_email") + ": " + f.code);
                return ok("A security code has been sent to " + f.profile.get("u_email"));
            }
            case "check_security": {
                User f = byEmail(v(p, "email").trim());
                if (f == null || f.code == null || !f.code.equals(v(p, "code").trim())) return fail("Invalid security code");
                f.codeOk = true;
                return ok("Security code verified");
            }
            case "change_forget_password": {
                User f = byEmail(v(p, "email").trim());
                if (f == null || !f.codeOk) return fail("Please verify the security code first");
                f.password = v(p, "password");
                f.code = null;
                f.codeOk = false;
                return ok("Password changed");
            }
            case "change_password": {
                if (u == null) return fail("User not found");
                if (!u.password.equals(v(p, "old_password"))) return fail("Old password is incorrect");
                u.password = v(p, "new_password");
                return ok("Password changed");
            }
            default:
                return fail("Unknown service");
        }
    }

    private User newUser(int id, String password) {
        User u = new User();
        u.id = id;
        u.password = password;
        u.cart = newCart();
        users.put(id, u);
        nextUser = Math.max(nextUser, id + 1);
        return u;
    }

    private Cart newCart() {
        Cart c = new Cart();
        c.id = nextCart++;
        return c;
    }

    private User byEmail(String email) throws JSONException {
        for (User u : users.values()) if (u.profile.get("u_email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private JSONObject profile(User u) throws JSONException {
        JSONObject o = new JSONObject().put("u_id", String.valueOf(u.id));
        for (Map.Entry<String, String> e : u.profile.entrySet()) o.put(e.getKey(), e.getValue());
        return o;
    }

    private Cart cart(User u, Map<String, String> p) {
        return u != null && u.cart.id == num(p.get("cid")) ? u.cart : null;
    }

    private Cart order(User u, Map<String, String> p) {
        if (u != null) for (Cart o : u.orders) if (o.id == num(p.get("cid"))) return o;
        return null;
    }

    private int cartCount(User u) {
        return u == null ? 0 : u.cart.items.size();
    }

    private JSONObject pincode(String pin) throws JSONException {
        JSONArray pins = data.getJSONArray("pincodes");
        for (int i = 0; i < pins.length(); i++) if (pins.getJSONObject(i).getString("pincode").equals(pin.trim())) return pins.getJSONObject(i);
        return null;
    }

    private void sendOtp(Cart c) {
        c.otp = String.valueOf(100000 + random.nextInt(900000));
        log.accept("OTP for order #" + c.id + " to " + c.phone + ": " + c.otp);
    }

    private static void cancel(Item it, String reason) {
        it.status = "Cancelled";
        it.slug = 0;
        it.reason = reason;
    }

    /** sub total, coupon discount, shipping charge, shipping discount, final total of the lines not cancelled. */
    private double[] totals(Cart c) throws JSONException {
        double sub = 0, discount = 0, shippingDiscount = 0;
        for (Item it : c.items) if (it.slug != 0) sub += Double.parseDouble(it.row.getString("price")) * it.qty;
        JSONObject s = data.getJSONObject("shipping");
        double shipping = sub > 0 && sub < s.getDouble("free_above") ? s.getDouble("charge") : 0;
        if (c.coupon != null && sub >= c.coupon.getDouble("min_total")) {
            discount = Math.min(sub, c.coupon.getDouble("flat") + sub * c.coupon.getDouble("percent") / 100);
            if (c.coupon.getBoolean("free_shipping")) shippingDiscount = shipping;
        }
        return new double[]{round(sub), round(discount), shipping, shippingDiscount,
                round(sub - discount + shipping - shippingDiscount)};
    }

    private JSONObject totals(JSONObject reply, Cart c) throws JSONException {
        double[] t = totals(c);
        return reply.put("sub_total", t[0]).put("discount", t[1]).put("shipping_charge", t[2])
                .put("shipping_discount", t[3]).put("final_total", t[4]);
    }

    private JSONObject productJson(JSONObject pr, User u) throws JSONException {
        JSONObject first = pr.getJSONArray("pricing").getJSONObject(0);
        return new JSONObject().put("id", pr.getInt("id")).put("name", pr.getString("name")).put("descr", pr.getString("descr"))
                .put("sku", pr.getString("sku")).put("weight", pr.getString("weight")).put("favorite", favorite(u, "p" + pr.getInt("id")))
                .put("type", pr.getString("type")).put("isDiscounted", pr.getString("isDiscounted"))
                .put("max_price", first.getString("orignal_price")).put("sell_price", first.getString("price"))
                .put("rate", rate("p" + pr.getInt("id"))).put("image_path", images + pr.getJSONArray("images").getString(0))
                .put("ingredient", pr.getJSONArray("ingredient")).put("alt_img", urls(strings(pr.getJSONArray("images"))))
                .put("pricing", pr.getJSONArray("pricing"));
    }

    private JSONObject detail(Item it, User u) throws JSONException {
        JSONObject pr = products.get(it.pid);
        return new JSONObject().put("id", it.pid).put("name", pr.getString("name")).put("descr", pr.getString("descr"))
                .put("sku", pr.getString("sku")).put("weight", it.row.getString("title")).put("favorite", favorite(u, "p" + it.pid))
                .put("sell_price", it.row.getString("price")).put("rate", rate("p" + it.pid))
                .put("image_path", images + pr.getJSONArray("images").getString(0)).put("ingredient", pr.getJSONArray("ingredient"))
                .put("alt_img", urls(strings(pr.getJSONArray("images"))));
    }

    private JSONObject recipeJson(Recipe r, User u) throws JSONException {
        return new JSONObject().put("id", r.id).put("favorite", favorite(u, "r" + r.id)).put("name", r.name)
                .put("type", String.valueOf(r.cat)).put("recipe_type", recipeCategory(r.cat))
                .put("recipe_status", r.approved ? "Approved" : "Waiting for approval").put("recipe_status_slug", r.approved ? "1" : "0")
                .put("difficulty", r.difficulty).put("cooking_time", r.cook).put("preparation_time", r.prep)
                .put("image_path", images + (r.images.isEmpty() ? "recipe.png" : r.images.get(0))).put("rate", rate("r" + r.id))
                .put("material", new JSONArray(r.material)).put("steps", new JSONArray(r.steps)).put("alt_img", urls(r.images));
    }

    private String recipeCategory(int id) throws JSONException {
        JSONArray cats = data.getJSONArray("recipe_categories");
        for (int i = 0; i < cats.length(); i++) if (cats.getJSONObject(i).getInt("id") == id) return cats.getJSONObject(i).getString("name");
        return null;
    }

    private String fillRecipe(Recipe r, Map<String, String> p) throws JSONException {
        if (v(p, "name").trim().isEmpty()) return "Please enter the recipe name";
        if (recipeCategory(num(p.get("type"))) == null) return "Please select a recipe category";
        r.name = v(p, "name").trim();
        r.cat = num(p.get("type"));
        r.difficulty = v(p, "difficulty");
        r.prep = v(p, "preparation_time");
        r.cook = v(p, "cooking_time");
        r.material = split(v(p, "material"));
        r.steps = split(v(p, "step"));
        return null;
    }

    private String store(String base64) {
        String b64 = base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? ".png"
                : b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 ? ".jpg" : null;
        if (ext == null) return null;
        String name = "upload_" + nextUpload++ + ext;
        uploads.put(name, b);
        return name;
    }

    private String rate(String key) {
        Map<Integer, String[]> m = ratings.get(key);
        if (m == null || m.isEmpty()) return "0";
        double sum = 0;
        for (String[] r : m.values()) sum += Double.parseDouble(r[0]);
        return String.valueOf(Math.round(sum / m.size() * 10) / 10.0);
    }

    private JSONObject rateJson(String key) throws JSONException {
        Map<Integer, String[]> m = ratings.getOrDefault(key, Map.of());
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String[]> e : m.entrySet())
            list.put(new JSONObject().put("username", users.get(e.getKey()).profile.get("u_name")).put("review", e.getValue()[1]));
        JSONObject reviews = list.length() == 0 ? fail("No reviews yet") : ok().put("result", list);
        return ok().put("result", new JSONObject().put("rate", rate(key)).put("count_reviews", String.valueOf(m.size()))
                .put("reviews", reviews));
    }

    private JSONObject addRate(User u, String key, Map<String, String> p) throws JSONException {
        if (u == null) return fail("Please login first");
        double rate;
        try {
            rate = Double.parseDouble(v(p, "rate"));
        } catch (NumberFormatException e) {
            rate = 0;
        }
        if (rate <= 0 || rate > 5) return fail("Please give a rating");
        ratings.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(u.id, new String[]{String.valueOf(rate), v(p, "review").trim()});
        return ok("Thank you for your review");
    }

    private JSONObject favorite(User u, String key, Map<String, String> p) throws JSONException {
        if (u == null) return fail("Please login first");
        boolean on = v(p, "fflag").equals("1");
        if (on) u.favorites.add(key);
        else u.favorites.remove(key);
        return ok(on ? "Added to favourites" : "Removed from favourites").put("setfflag", on ? 1 : 0);
    }

    private static int favorite(User u, String key) {
        return u != null && u.favorites.contains(key) ? 1 : 0;
    }

    private JSONArray urls(List<String> names) {
        JSONArray a = new JSONArray();
        for (String n : names) a.put(images + n);
        return a;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    private static List<String> split(String s) {
        return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(s.split(Pattern.quote(SEPARATOR))));
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ack", 1);
    }

    private static JSONObject ok(String msg) throws JSONException {
        return ok().put("ack_msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return ack(0, msg);
    }

    private static JSONObject ack(int ack, String msg) throws JSONException {
        return new JSONObject().put("ack", ack).put("ack_msg", msg);
    }
}
