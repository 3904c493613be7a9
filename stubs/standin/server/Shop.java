package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.server.StandInServer.Refusal;
import standin.server.StandInServer.Request;

/**
 * The state and the work of the stand-in for the app's server (see StandInServer): catalogue and
 * stock, users and their tokens, addresses, bowls, notify-me requests, vouchers and orders, all
 * kept in memory and seeded from seed.json.
 */
public class Shop {

    public static final String[] ORDER_STATUSES = {"Ordered", "Waiting Confirmation", "Insufficient Payment",
            "Confirmed", "Picked", "Delivered", "Finished", "Canceled"};

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A signed-up user with the state the server keeps for them. */
    public static class User {
        public String uuid, token, email, password, firstName, lastName, phone, picture, gender, age, gcmToken;
        /** Product id to quantity, in the order the lines were added. */
        public final Map<String, Integer> bowl = new LinkedHashMap<>();
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, Integer> itemStock = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** Address id to address; each carries its owner in "user". */
    private final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    private final Set<String> notifyMe = new LinkedHashSet<>();
    /** The emails that asked for a password reset link, in order. */
    public final List<String> passwordResets = new ArrayList<>();
    /** Orders by transaction code; each carries its owner in "user_uuid" (left out of replies). */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextAddressId = 1;
    private int nextOrder = 1;

    private Shop(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("items")) {
            itemStock.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("stock").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.uuid = str(u, "uuid");
            user.token = str(u, "token");
            user.email = str(u, "email");
            user.password = str(u, "password");
            user.firstName = str(u, "first_name");
            user.lastName = str(u, "last_name");
            user.phone = str(u, "phone");
            user.picture = str(u, "picture");
            user.gender = str(u, "gender");
            user.age = str(u, "age");
            users.put(user.uuid, user);
        }
        for (JsonElement e : seed.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            addresses.put(str(a, "id"), a);
            nextAddressId = Math.max(nextAddressId, Integer.parseInt(str(a, "id")) + 1);
        }
    }

    /** A shop holding a fresh copy of the seed data (seed.json beside this class). */
    public static Shop fromSeed() {
        InputStream resource = Shop.class.getResourceAsStream("seed.json");
        try (InputStream in = resource != null ? resource
                : Files.newInputStream(Paths.get(System.getProperty("standin.seed", "stubs/standin/server/seed.json")))) {
            return new Shop(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Seed data of the stand-in server not found", e);
        }
    }

    // ---------------------------------------------------------------- replies and helpers

    /** {"message": "success", "data": data}. */
    public static JsonObject success(JsonElement data) {
        JsonObject body = StandInServer.message("success");
        if (data != null) {
            body.add("data", data);
        }
        return body;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static int toInt(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, name + " must be a number");
        }
    }

    private static JsonObject date(LocalDateTime time) {
        JsonObject d = new JsonObject();
        d.addProperty("date", time.format(DATE_TIME));
        return d;
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public User user(String uuid) {
        return users.get(uuid);
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user named by "uuid" (or "user_id") whose "token" is theirs; refused otherwise. */
    public User authed(Request req) {
        String uuid = req.param("uuid").isEmpty() ? req.param("user_id") : req.param("uuid");
        User user = users.get(uuid);
        if (user == null || !user.token.equals(req.param("token"))) {
            throw new Refusal(401, "Your session has ended, please sign in again");
        }
        return user;
    }

    /** The user named by "user_id" (calls that carry no token). */
    private User byUserId(Request req) {
        User user = users.get(req.require("user_id"));
        if (user == null) {
            throw new Refusal(404, "User not found");
        }
        return user;
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid);
        o.addProperty("verify_token", u.token);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("picture", u.picture);
        o.addProperty("gender", u.gender);
        o.addProperty("age", u.age);
        return o;
    }

    String page(String name) {
        JsonObject pages = seed.getAsJsonObject("pages");
        return pages.has(name) ? pages.get(name).getAsString() : null;
    }

    byte[] file(String path) {
        return files.get(path.replaceFirst("^/ixrolia/", ""));
    }

    // ---------------------------------------------------------------- users

    JsonElement login(Request req) {
        User user = userByEmail(req.require("email"));
        if (user == null || !user.password.equals(req.require("password"))) {
            throw new Refusal(401, "Wrong email or password");
        }
        user.gcmToken = req.param("gcm_token");
        return success(userJson(user));
    }

    JsonElement register(Request req) {
        String email = req.require("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(400, "Invalid email address");
        }
        if (userByEmail(email) != null) {
            throw new Refusal(400, "This email is already registered");
        }
        User user = new User();
        user.uuid = UUID.randomUUID().toString();
        user.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        user.email = email;
        user.password = req.require("password");
        user.firstName = req.require("first_name");
        user.lastName = req.param("last_name");
        user.phone = req.param("phone");
        user.picture = "";
        user.gender = "";
        user.age = "";
        users.put(user.uuid, user);
        return success(null);
    }

    /** Records a request for a password reset link; an unknown email is refused. */
    JsonElement resetPassword(Request req) {
        User user = userByEmail(req.require("email"));
        if (user == null) {
            throw new Refusal(404, "No account is registered with this email");
        }
        passwordResets.add(user.email);
        return success(null);
    }

    JsonElement additionalInformation(Request req) {
        User user = authed(req);
        String gender = req.require("gender");
        int age = toInt(req.require("age"), "age");
        if (!gender.equals("L") && !gender.equals("P") || age < 1 || age > 6) {
            throw new Refusal(400, "Please choose your gender and age");
        }
        user.gender = gender;
        user.age = String.valueOf(age);
        return success(userJson(user));
    }

    JsonElement changePassword(Request req) {
        User user = authed(req);
        if (!user.password.equals(req.param("old_password"))) {
            throw new Refusal(400, "Your old password is wrong");
        }
        user.password = req.require("new_password");
        return success(null);
    }

    JsonElement updateProfile(Request req) {
        User user = authed(req);
        user.firstName = req.require("first_name");
        user.lastName = req.param("last_name");
        user.phone = req.require("phone");
        return success(null);
    }

    JsonElement updateProfilePicture(Request req) {
        User user = authed(req);
        Map.Entry<String, byte[]> picture = req.files.get("picture");
        if (picture == null || picture.getValue().length == 0) {
            throw new Refusal(400, "picture is required");
        }
        String name = picture.getKey();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "uploads/profile/" + user.uuid + "-" + (files.size() + 1) + ext;
        files.put(path, picture.getValue());
        user.picture = path;
        return success(new com.google.gson.JsonPrimitive(path));
    }

    // ---------------------------------------------------------------- regions and addresses

    JsonElement provinces() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("provinces")) {
            JsonObject p = new JsonObject();
            p.addProperty("id", str(e.getAsJsonObject(), "id"));
            p.addProperty("name", str(e.getAsJsonObject(), "name"));
            list.add(p);
        }
        return success(list);
    }

    JsonElement cities(Request req) {
        return success(regions("cities", "province_id", req.require("province_id")));
    }

    JsonElement districts(Request req) {
        return success(regions("districts", "regency_id", req.require("regency_id")));
    }

    private JsonArray regions(String table, String parentKey, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(table)) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, parentKey).equals(parentId)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(r, "id"));
                o.addProperty("name", str(r, "name"));
                o.addProperty(parentKey, parentId);
                list.add(o);
            }
        }
        return list;
    }

    JsonObject addressJson(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("address", str(a, "address"));
        o.addProperty("province", str(find(seed.getAsJsonArray("provinces"), "id", str(a, "province_id")), "name"));
        o.addProperty("city", str(find(seed.getAsJsonArray("cities"), "id", str(a, "regency_id")), "name"));
        o.addProperty("district", str(find(seed.getAsJsonArray("districts"), "id", str(a, "district_id")), "name"));
        o.addProperty("postal_code", str(a, "postal_code"));
        o.addProperty("lat", str(a, "lat"));
        o.addProperty("lon", str(a, "lon"));
        o.addProperty("address_type", a.get("address_type").getAsInt());
        o.addProperty("province_id", str(a, "province_id"));
        o.addProperty("regency_id", str(a, "regency_id"));
        o.addProperty("district_id", str(a, "district_id"));
        return o;
    }

    /** The user's addresses in the shape the app reads. */
    public synchronized List<JsonObject> addressesOf(String uuid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : addresses.values()) {
            if (str(a, "user").equals(uuid)) {
                list.add(addressJson(a));
            }
        }
        return list;
    }

    JsonElement listAddresses(Request req) {
        return success(array(addressesOf(authed(req).uuid)));
    }

    JsonElement saveAddress(Request req, boolean edit) {
        User user = authed(req);
        JsonObject a;
        if (edit) {
            a = addresses.get(req.require("id"));
            if (a == null || !str(a, "user").equals(user.uuid)) {
                throw new Refusal(404, "Address not found");
            }
        } else {
            a = new JsonObject();
            a.addProperty("id", String.valueOf(nextAddressId));
            a.addProperty("user", user.uuid);
        }
        JsonObject province = find(seed.getAsJsonArray("provinces"), "id", req.param("province_id"));
        JsonObject city = find(seed.getAsJsonArray("cities"), "id", req.param("regency_id"));
        JsonObject district = find(seed.getAsJsonArray("districts"), "id", req.param("district_id"));
        if (province == null || city == null || district == null
                || !str(city, "province_id").equals(str(province, "id"))
                || !str(district, "regency_id").equals(str(city, "id"))) {
            throw new Refusal(400, "Please choose the province, city and district");
        }
        a.addProperty("address", req.require("address"));
        a.addProperty("province_id", str(province, "id"));
        a.addProperty("regency_id", str(city, "id"));
        a.addProperty("district_id", str(district, "id"));
        a.addProperty("postal_code", req.param("postal_code"));
        a.addProperty("lat", req.param("lat"));
        a.addProperty("lon", req.param("lon"));
        a.addProperty("address_type", req.param("address_type").isEmpty() ? 0 : toInt(req.param("address_type"), "address_type"));
        if (!edit) {
            addresses.put(str(a, "id"), a);
            nextAddressId++;
        }
        return success(null);
    }

    JsonElement removeAddress(Request req) {
        User user = authed(req);
        JsonObject a = addresses.get(req.require("id"));
        if (a == null || !str(a, "user").equals(user.uuid)) {
            throw new Refusal(404, "Address not found");
        }
        addresses.remove(str(a, "id"));
        return success(null);
    }

    // ---------------------------------------------------------------- catalogue and stock

    JsonElement homeData() {
        JsonArray data = new JsonArray();
        JsonObject slider = new JsonObject();
        slider.addProperty("title", "Slider");
        slider.add("items", seed.getAsJsonArray("banners").deepCopy());
        data.add(slider);
        JsonObject category = new JsonObject();
        category.addProperty("title", "Category");
        category.add("items", seed.getAsJsonArray("categories").deepCopy());
        data.add(category);
        return success(data);
    }

    /** Units of each raw item that qty of the product needs, its free items included. */
    public Map<String, Double> itemsNeeded(String productId, int qty) {
        Map<String, Double> need = new HashMap<>();
        JsonObject p = products.get(productId);
        for (JsonElement e : p.getAsJsonArray("made_of")) {
            need.merge(str(e.getAsJsonObject(), "item"), qty * num(e.getAsJsonObject(), "count"), Double::sum);
        }
        int free = freeCount(p, qty);
        if (free > 0) {
            itemsNeeded(str(p.getAsJsonObject("free"), "product_id"), free).forEach((k, v) -> need.merge(k, v, Double::sum));
        }
        return need;
    }

    /** Free units given with qty of the product ("buy N get M"). */
    static int freeCount(JsonObject p, int qty) {
        JsonObject free = p.getAsJsonObject("free");
        return free == null ? 0 : qty / free.get("buy").getAsInt() * free.get("get").getAsInt();
    }

    /** How many units of the product the stock of its items allows. */
    public int stockOf(String productId) {
        int stock = Integer.MAX_VALUE;
        for (JsonElement e : products.get(productId).getAsJsonArray("made_of")) {
            double count = num(e.getAsJsonObject(), "count");
            stock = Math.min(stock, (int) Math.floor(itemStock.get(str(e.getAsJsonObject(), "item")) / count));
        }
        return stock == Integer.MAX_VALUE ? 0 : stock;
    }

    private boolean inStock(Map<String, Double> need) {
        for (Map.Entry<String, Double> e : need.entrySet()) {
            if (itemStock.get(e.getKey()) < e.getValue() - 1e-9) {
                return false;
            }
        }
        return true;
    }

    /** Changes the stock of raw items by sign times the needed units (rounded up when taken). */
    private void moveStock(Map<String, Double> need, int sign) {
        need.forEach((item, units) -> itemStock.merge(item, sign * (int) Math.ceil(units - 1e-9), Integer::sum));
    }

    /** Unit price after the product's discount (percent). */
    static double unitPrice(JsonObject p) {
        return num(p, "price") * (1 - num(p, "discount") / 100.0);
    }

    /** Tax of qty units: tax_percent of the discounted price for taxable products. */
    double taxOf(JsonObject p, int qty) {
        return p.has("taxable") && p.get("taxable").getAsBoolean()
                ? Math.round(unitPrice(p) * qty * seed.get("tax_percent").getAsDouble() / 100.0) : 0.0;
    }

    private JsonArray ingredientsJson(JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("made_of")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(e.getAsJsonObject(), "item"));
            item.addProperty("stock", itemStock.get(str(e.getAsJsonObject(), "item")));
            JsonObject ingredient = new JsonObject();
            ingredient.add("item", item);
            ingredient.addProperty("count", num(e.getAsJsonObject(), "count"));
            list.add(ingredient);
        }
        return list;
    }

    /**
     * A product in the shape the app reads: its stock from the items' stock; with qty (a bowl or
     * order line) qty, total_price and tax are those of the line, else of one unit.
     */
    public JsonObject productJson(String productId, int qty, boolean detail) {
        JsonObject p = products.get(productId);
        JsonObject o = p.deepCopy();
        for (String key : new String[]{"category_id", "added", "taxable", "made_of", "free"}) {
            o.remove(key);
        }
        if (!detail) {
            o.remove("picture");
            o.remove("recipe");
        }
        o.addProperty("stocks", stockOf(productId));
        o.addProperty("pre_order", p.has("pre_order") && p.get("pre_order").getAsBoolean());
        o.add("ingredients", ingredientsJson(p));
        o.addProperty("qty", qty);
        o.addProperty("total_price", unitPrice(p) * qty);
        o.addProperty("tax", taxOf(p, Math.max(qty, 1)));
        JsonObject free = p.getAsJsonObject("free");
        if (free != null) {
            JsonObject fp = products.get(str(free, "product_id"));
            JsonObject f = new JsonObject();
            f.addProperty("product_uuid", "free-" + productId);
            f.addProperty("product_id", str(fp, "id"));
            f.addProperty("product_name", str(fp, "name"));
            f.addProperty("product_picture", str(fp, "thumbnail"));
            f.addProperty("buy_amount", str(free, "buy"));
            f.addProperty("get_amount", str(free, "get"));
            f.addProperty("stock", stockOf(str(fp, "id")));
            f.add("ingredients", ingredientsJson(fp));
            o.add("free_product", f);
        }
        if (detail) {
            JsonArray recommendations = new JsonArray();
            for (JsonObject other : products.values()) {
                if (recommendations.size() < 4 && !str(other, "id").equals(productId)
                        && str(other, "category_id").equals(str(p, "category_id")) && stockOf(str(other, "id")) > 0) {
                    recommendations.add(productJson(str(other, "id"), 0, false));
                }
            }
            o.add("recommendations", recommendations);
        }
        return o;
    }

    private JsonObject product(String id) {
        JsonObject p = products.get(id);
        if (p == null) {
            throw new Refusal(404, "Product not found");
        }
        return p;
    }

    JsonElement listProducts(Request req) {
        String categoryId = req.param("category_id");
        String keyword = req.param("keyword").toLowerCase(Locale.ROOT);
        int page = req.param("page").isEmpty() ? 1 : toInt(req.param("page"), "page");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if ((categoryId.isEmpty() || str(p, "category_id").equalsIgnoreCase(categoryId))
                    && str(p, "name").toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(p);
            }
        }
        // The sort spinner: 0 newest, 1 lowest price, 2 highest price, 3 name.
        switch (req.param("sort")) {
            case "1":
                found.sort(Comparator.comparingDouble(Shop::unitPrice));
                break;
            case "2":
                found.sort(Comparator.comparingDouble(Shop::unitPrice).reversed());
                break;
            case "3":
                found.sort(Comparator.comparing(p -> str(p, "name").toLowerCase(Locale.ROOT)));
                break;
            default:
                found.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "added")).reversed());
        }
        int size = seed.get("page_size").getAsInt();
        JsonArray data = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < Math.min(found.size(), page * size); i++) {
            data.add(productJson(str(found.get(i), "id"), 0, false));
        }
        JsonObject body = success(data);
        body.addProperty("category_id", categoryId);
        return body;
    }

    JsonElement productDetail(String id) {
        product(id);
        return success(productJson(id, 0, true));
    }

    JsonElement notifyMe(Request req) {
        User user = authed(req);
        String productId = req.require("product_id");
        product(productId);
        notifyMe.add(user.uuid + "|" + productId);
        return success(null);
    }

    /** Whether the user asked to be told when the product is back in stock. */
    public boolean wantsNotice(String uuid, String productId) {
        return notifyMe.contains(uuid + "|" + productId);
    }

    // ---------------------------------------------------------------- bowl

    /** The user's server bowl in the shape the app reads (BowlData). */
    public synchronized JsonObject bowlJson(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("is_checked_out", false);
        data.addProperty("cart_min_price", seed.get("cart_min_price").getAsInt());
        JsonArray items = new JsonArray();
        user.bowl.forEach((id, qty) -> items.add(productJson(id, qty, false)));
        data.add("items", items);
        return data;
    }

    JsonElement bowl(Request req) {
        return success(bowlJson(byUserId(req)));
    }

    /** Sets the quantity of a bowl line (0 removes it); refused with 400 above the stock. */
    public synchronized void setBowl(User user, String productId, int qty) {
        product(productId);
        if (qty <= 0) {
            user.bowl.remove(productId);
            return;
        }
        if (!inStock(itemsNeeded(productId, qty))) {
            throw new Refusal(400, "Only " + stockOf(productId) + " left in stock");
        }
        user.bowl.put(productId, qty);
    }

    JsonElement setBowlLine(Request req) {
        setBowl(byUserId(req), req.require("product_id"), toInt(req.require("qty"), "qty"));
        return success(null);
    }

    JsonElement removeBowlLine(Request req) {
        byUserId(req).bowl.remove(req.require("product_id"));
        return success(null);
    }

    // ---------------------------------------------------------------- schedule, payment, delivery

    private LocalDate deliveryDate(String text) {
        try {
            return LocalDate.parse(text, DATE);
        } catch (DateTimeParseException e) {
            throw new Refusal(400, "Invalid delivery date");
        }
    }

    /** The delivery slots still open on the date: on today, those starting after the lead time. */
    public List<JsonObject> openSlots(LocalDate date) {
        LocalDateTime now = LocalDateTime.now();
        if (date.isBefore(now.toLocalDate())) {
            throw new Refusal(400, "The delivery date has passed");
        }
        List<JsonObject> slots = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("time_slots")) {
            LocalTime start = LocalTime.parse(str(e.getAsJsonObject(), "start_time"));
            if (date.atTime(start).isAfter(now.plusHours(seed.get("slot_lead_hours").getAsInt()))) {
                slots.add(e.getAsJsonObject().deepCopy());
            }
        }
        return slots;
    }

    JsonElement deliveryTimes(Request req) {
        return success(array(openSlots(deliveryDate(req.require("delivery_date")))));
    }

    JsonElement preOrderDays() {
        JsonObject o = new JsonObject();
        o.add("pre_order_limit_days", seed.get("pre_order_limit_days"));
        o.add("pre_order_days", seed.get("pre_order_days").deepCopy());
        return success(o);
    }

    JsonElement paymentMethods() {
        return success(seed.getAsJsonArray("payment_methods").deepCopy());
    }

    /** Shipping cost and delivery tax for a city and district (by name or id). */
    public double[] shipping(String city, String district) {
        JsonObject c = find(seed.getAsJsonArray("cities"), "name", city);
        c = c != null ? c : find(seed.getAsJsonArray("cities"), "id", city);
        JsonObject d = null;
        if (c != null) {
            for (JsonElement e : seed.getAsJsonArray("districts")) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "regency_id").equals(str(c, "id"))
                        && (str(o, "name").equalsIgnoreCase(district.trim()) || str(o, "id").equals(district.trim()))) {
                    d = o;
                }
            }
        }
        JsonObject priced = d != null && d.has("shipping_cost") ? d : c;
        if (d == null || !priced.has("shipping_cost")) {
            throw new Refusal(400, "Sorry, we do not deliver to this area yet");
        }
        return new double[]{num(priced, "shipping_cost"), num(priced, "tax")};
    }

    JsonElement shippingCost(Request req) {
        byUserId(req);
        double[] cost = shipping(req.require("city"), req.require("district"));
        JsonObject o = new JsonObject();
        o.addProperty("shipping_cost", cost[0]);
        o.addProperty("tax", cost[1]);
        return success(o);
    }

    JsonElement support() {
        return success(seed.getAsJsonObject("support").deepCopy());
    }

    // ---------------------------------------------------------------- vouchers and promotions

    /** The voucher the user may use now; refused when unknown, expired or already used. */
    public JsonObject voucher(User user, String code) {
        JsonObject v = find(seed.getAsJsonArray("vouchers"), "code", code);
        if (v == null) {
            throw new Refusal(404, "Voucher not found");
        }
        if (LocalDateTime.parse(str(v, "expired_at"), DATE_TIME).isBefore(LocalDateTime.now())) {
            throw new Refusal(400, "This voucher has expired");
        }
        for (JsonObject order : orders.values()) {
            if (str(order, "user_uuid").equals(user.uuid) && !str(order, "status").equals("Canceled")
                    && order.has("voucher") && str(order.getAsJsonObject("voucher"), "code").equals(str(v, "code"))) {
                throw new Refusal(400, "You have already used this voucher");
            }
        }
        return v;
    }

    static JsonObject voucherJson(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "code", "type", "value", "expired_at", "is_public"}) {
            o.add(key, v.get(key));
        }
        return o;
    }

    JsonElement validateVoucher(Request req) {
        return success(voucherJson(voucher(authed(req), req.require("voucher_code"))));
    }

    JsonElement promotions() {
        JsonArray results = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("is_public").getAsBoolean()
                    && LocalDateTime.parse(str(v, "expired_at"), DATE_TIME).isAfter(LocalDateTime.now())) {
                JsonObject p = new JsonObject();
                p.addProperty("voucher_code", str(v, "code"));
                p.addProperty("name", str(v, "name"));
                p.add("type", v.get("type"));
                p.addProperty("discount", str(v, "value"));
                p.addProperty("description", str(v, "description"));
                p.addProperty("expired_date", str(v, "expired_at").substring(0, 10));
                p.addProperty("image", str(v, "image"));
                results.add(p);
            }
        }
        JsonObject body = StandInServer.message("success");
        body.add("results", results);
        return body;
    }

    // ---------------------------------------------------------------- orders

    /**
     * Places an order from the user's server bowl and empties it. Keys of p: address_id,
     * delivery_date (yyyy-MM-dd), time_id (a slot id), payment_method (1 cash on delivery,
     * 2 bank transfer, 3 credit card); optional: name, phone (default the user's),
     * payment_detail, voucher_code, instruction. Checks the bowl, the minimum price, the stock,
     * the slot, pre-order days, the delivery area and the voucher; takes the stock. Answers the
     * payment data (IPayData shape); the order itself is in order(code).
     */
    public synchronized JsonObject placeOrder(User user, Map<String, String> p) {
        Map<String, String> params = new HashMap<>();
        p.forEach((k, v) -> params.put(k, v == null ? "" : v.trim()));
        JsonObject address = addresses.get(params.getOrDefault("address_id", ""));
        if (address == null || !str(address, "user").equals(user.uuid)) {
            throw new Refusal(400, "Please choose a delivery address");
        }
        if (user.bowl.isEmpty()) {
            throw new Refusal(400, "Your bowl is empty");
        }
        int method = toInt(params.getOrDefault("payment_method", ""), "payment_method");
        if (method < 1 || method > seed.getAsJsonArray("payment_methods").size()) {
            throw new Refusal(400, "Please choose a payment method");
        }
        LocalDate date = deliveryDate(params.getOrDefault("delivery_date", ""));
        JsonObject slot = null;
        for (JsonObject s : openSlots(date)) {
            if (str(s, "id").equals(params.getOrDefault("time_id", ""))) {
                slot = s;
            }
        }
        if (slot == null) {
            throw new Refusal(400, "Please choose an open delivery time");
        }
        double subtotal = 0, productTax = 0;
        boolean preOrder = false;
        Map<String, Double> need = new HashMap<>();
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> line : user.bowl.entrySet()) {
            JsonObject product = products.get(line.getKey());
            subtotal += unitPrice(product) * line.getValue();
            productTax += taxOf(product, line.getValue());
            preOrder |= product.has("pre_order") && product.get("pre_order").getAsBoolean();
            itemsNeeded(line.getKey(), line.getValue()).forEach((k, v) -> need.merge(k, v, Double::sum));
            JsonObject item = productJson(line.getKey(), line.getValue(), false);
            // an order line's price is the unit price that was charged, after the product's discount
            item.addProperty("price", unitPrice(product));
            items.add(item);
        }
        if (subtotal < seed.get("cart_min_price").getAsDouble()) {
            throw new Refusal(400, "The minimum order is Rp " + seed.get("cart_min_price").getAsInt());
        }
        if (!inStock(need)) {
            throw new Refusal(400, "Some products in your bowl are out of stock");
        }
        if (preOrder && (date.isBefore(LocalDate.now().plusDays(seed.get("pre_order_limit_days").getAsInt()))
                || !seed.getAsJsonArray("pre_order_days").contains(new com.google.gson.JsonPrimitive(date.getDayOfWeek().getValue() % 7)))) {
            throw new Refusal(400, "Pre-order products can only be delivered on the pre-order days");
        }
        double[] shipping = shipping(str(address, "regency_id"), str(address, "district_id"));
        JsonObject voucher = params.getOrDefault("voucher_code", "").isEmpty() ? null : voucher(user, params.get("voucher_code"));
        double discount = 0, tax = productTax + shipping[1];
        if (voucher != null) {
            int type = voucher.get("type").getAsInt();
            double value = num(voucher, "value");
            if (type == 1) {
                discount = subtotal * value / 100.0;
            } else if (type == 2) {
                discount = Math.min(value, subtotal);
            } else {
                discount = shipping[0];
                tax = productTax;
            }
        }
        moveStock(need, -1);
        user.bowl.clear();

        LocalDateTime now = LocalDateTime.now();
        String code = "IXR" + now.format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%04d", nextOrder++);
        JsonObject order = new JsonObject();
        order.addProperty("user_uuid", user.uuid);
        order.addProperty("transaction_code", code);
        order.addProperty("name", params.getOrDefault("name", "").isEmpty() ? (user.firstName + " " + user.lastName).trim() : params.get("name"));
        order.addProperty("phone", params.getOrDefault("phone", "").isEmpty() ? user.phone : params.get("phone"));
        JsonObject shown = addressJson(address);
        order.addProperty("shipping_address", str(shown, "address") + ", " + str(shown, "district") + ", "
                + str(shown, "city") + ", " + str(shown, "province") + " " + str(shown, "postal_code"));
        order.addProperty("billing_name", str(order, "name"));
        order.addProperty("billing_phone", str(order, "phone"));
        order.addProperty("billing_address", str(order, "shipping_address"));
        order.addProperty("order_date", now.format(DATE));
        order.add("order_time", date(now));
        order.add("shipment_date", date(date.atTime(LocalTime.parse(str(slot, "start_time")))));
        order.add("shipment_date_to", date(date.atTime(LocalTime.parse(str(slot, "end_time")))));
        order.addProperty("requested_delivery_start_time", str(slot, "start_time"));
        order.addProperty("requested_delivery_end_time", str(slot, "end_time"));
        order.addProperty("payment_method", method);
        order.addProperty("payment_detail", params.getOrDefault("payment_detail", ""));
        order.addProperty("status", "Ordered");
        order.addProperty("audit_type", 0);
        order.add("items", items);
        order.add("free_items", new JsonArray());
        if (voucher != null) {
            order.add("voucher", voucherJson(voucher));
        }
        order.addProperty("shipping_cost", shipping[0]);
        order.addProperty("tax", tax);
        order.addProperty("total_price", subtotal + shipping[0] + tax - discount);
        order.addProperty("instruction", params.getOrDefault("instruction", ""));
        int timeout = seed.get("payment_timeout_minutes").getAsInt();
        order.addProperty("expired_at", method == 2 ? now.plusMinutes(timeout).format(DATE_TIME) : "");
        for (String key : new String[]{"picking_time", "delivery_time", "arrived_time", "finished_time"}) {
            order.add(key, JsonNull.INSTANCE);
        }
        orders.put(code, order);

        JsonObject pay = new JsonObject();
        pay.addProperty("transaction_code", code);
        pay.addProperty("expired_at", str(order, "expired_at"));
        pay.addProperty("status", "Ordered");
        pay.addProperty("payment_method", method);
        pay.addProperty("payment_timeout_minutes", timeout);
        if (method == 3) {
            JsonObject form = new JsonObject();
            form.addProperty("MerchantCode", "M0001");
            form.addProperty("MerchantKey", "standin-merchant-key");
            form.addProperty("PaymentId", "1");
            form.addProperty("RefNo", code);
            form.addProperty("Amount", Math.round(num(order, "total_price")));
            form.addProperty("Currency", "IDR");
            form.addProperty("Country", "ID");
            form.addProperty("Lang", "UTF-8");
            form.addProperty("ProdDesc", "Order " + code);
            form.addProperty("Username", str(order, "name"));
            form.addProperty("UserEmail", user.email);
            form.addProperty("UserContact", str(order, "phone"));
            form.addProperty("Remark", str(order, "instruction"));
            form.addProperty("BackendUrl", "http://203.0.113.10/ixrolia/api/payment/backend");
            form.addProperty("ResponseUrl", "http://203.0.113.10/ixrolia/api/payment/response");
            JsonObject paymentForm = new JsonObject();
            paymentForm.add("data", form);
            pay.add("payment_form", paymentForm);
        }
        return pay;
    }

    /** The order as the app reads it (Order), or null. */
    public synchronized JsonObject order(String code) {
        JsonObject order = orders.get(code);
        if (order == null) {
            return null;
        }
        JsonObject o = order.deepCopy();
        o.remove("user_uuid");
        return o;
    }

    /** The user's orders, newest first, as the app reads them. */
    public synchronized List<JsonObject> ordersOf(String uuid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (str(o, "user_uuid").equals(uuid)) {
                list.add(0, order(str(o, "transaction_code")));
            }
        }
        return list;
    }

    JsonElement listOrders(Request req) {
        return success(array(ordersOf(authed(req).uuid)));
    }

    JsonElement orderDetail(Request req) {
        User user = authed(req);
        JsonObject order = orders.get(req.require("transaction_code"));
        if (order == null || !str(order, "user_uuid").equals(user.uuid)) {
            throw new Refusal(404, "Order not found");
        }
        return success(order(str(order, "transaction_code")));
    }

    /**
     * The user says that the bank transfer of an unpaid transfer order was made: the order waits
     * for the back office to confirm the payment.
     */
    JsonElement confirmPayment(Request req) {
        User user = authed(req);
        JsonObject order = orders.get(req.require("transaction_code"));
        if (order == null || !str(order, "user_uuid").equals(user.uuid)) {
            throw new Refusal(404, "Order not found");
        }
        String status = str(order, "status");
        if (order.get("payment_method").getAsInt() != 2 || !(status.equals("Ordered") || status.equals("Insufficient Payment"))) {
            throw new Refusal(400, "This order does not wait for a transfer");
        }
        order.addProperty("status", "Waiting Confirmation");
        return StandInServer.message("success");
    }

    /**
     * The back office moves an order on: stamps the time of Picked, Delivered and Finished
     * (auditType 1 complete, 2 semi complete, 3 incomplete), and puts the stock of a canceled
     * order back.
     */
    public synchronized void setOrderStatus(String code, String status, int auditType) {
        JsonObject order = orders.get(code);
        if (order == null || !List.of(ORDER_STATUSES).contains(status)) {
            throw new Refusal(400, "Unknown order or status");
        }
        if (str(order, "status").equals("Canceled")) {
            throw new Refusal(400, "The order is canceled");
        }
        JsonObject now = date(LocalDateTime.now());
        if (status.equals("Picked")) {
            order.add("picking_time", now);
        } else if (status.equals("Delivered")) {
            order.add("delivery_time", now);
        } else if (status.equals("Finished")) {
            order.add("arrived_time", now);
            order.add("finished_time", now);
            order.addProperty("audit_type", auditType);
        } else if (status.equals("Canceled")) {
            for (JsonElement e : order.getAsJsonArray("items")) {
                moveStock(itemsNeeded(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("qty").getAsInt()), 1);
            }
        }
        order.addProperty("status", status);
    }
}
