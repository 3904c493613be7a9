/*
 * Gson fills a product from the server's JSON, Realm stores it keyed by id together with its
 * ingredients and free product, and writeToParcel with the Parcel constructor carries a copy
 * between screens. The three @Ignore lists are filled only by Gson. They are not kept by Realm and
 * are not written to a Parcel, so a product rebuilt from a Parcel has all three null. The Parcel
 * format is positional: every write has a matching read in the same order, and the nested
 * FreeProduct and Item objects are rebuilt by hand through their realmSet accessors, because
 * neither is Parcelable.
 */
package id.co.ixrolia.android.model.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.request.Recipe;

import java.util.List;

import io.realm.ProductRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * A product as the server sends it and as the bowl stores it. numServerInBowl is the server's count of
 * it in the bowl (or order), numRealInBowl the local one. The detail-only lists are not stored.
 */
public class Product extends RealmObject implements Parcelable, ProductRealmProxyInterface {
    /**
     * As the primary key, id lets Realm hold only one stored product per value.
     */
    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("sweetness")
    private String sweatness;

    @SerializedName("sour")
    private String sour;

    @SerializedName("crispy")
    private String crispy;

    @SerializedName("color")
    private String color;

    @SerializedName("name")
    private String name;

    @SerializedName("unit")
    private String unit;

    @SerializedName("label")
    private String label;

    /**
     * The prices are boxed Doubles, so each one is null when its JSON key is missing, and a caller
     * that unboxes one must check for null first.
     */
    @SerializedName("total_price")
    private Double totalPrice;

    @SerializedName("price")
    private Double price;

    @SerializedName("tax")
    private Double tax;

    @SerializedName("price_100gr")
    private Double price_100gr;

    @SerializedName("discount")
    private Double discount;

    @SerializedName("life_time")
    private String life_time;

    @SerializedName("benefit")
    private String benefit;

    @SerializedName("nutrition")
    private String nutrion;

    @SerializedName("guidelines")
    private String guidelines;

    @SerializedName("description")
    private String description;

    /**
     * The ints read 0 when their keys are missing from the JSON.
     */
    @SerializedName("weight")
    private int weight;

    @SerializedName("stocks")
    private int stocks;

    /**
     * The getter is isPreOrder(), and Realm's accessors keep the field's name, as in
     * realmGet$isPreOrder.
     */
    @SerializedName("pre_order")
    private boolean isPreOrder;

    /**
     * A primitive double, so a missing pcs reads 0.0, unlike the boxed prices.
     */
    @SerializedName("pcs")
    private double pcs;

    /**
     * It starts empty, not null, so a product made by the constructor has an empty ingredient
     * list; writeIngredients relies on the list being non-null.
     */
    @SerializedName("ingredients")
    private RealmList<ProductIngredient> productIngredient = new RealmList<>();

    /**
     * Null when the product offers no bonus; writeToParcel records that case with a flag byte.
     */
    @SerializedName("free_product")
    private FreeProduct freeProduct;

    /**
     * Filled from the JSON key qty.
     */
    @SerializedName("qty")
    private int numServerInBowl;

    /**
     * With no SerializedName, it is set by the app through setNumRealInBowl, so it holds the local
     * count apart from the server's qty.
     */
    private int numRealInBowl;

    /**
     * Gson parses each recommendation with this same class, so a nested product can carry lists of
     * its own.
     */
    @SerializedName("recommendations")
    @Ignore
    private List<Product> recommendations;

    @SerializedName("picture")
    @Ignore
    private List<String> picture;

    @SerializedName("recipe")
    @Ignore
    private List<Recipe> recipeList;

    public Product() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSweatness() {
        return sweatness;
    }

    public String getSour() {
        return sour;
    }

    public String getCrispy() {
        return crispy;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * May return null; see the boxed price fields.
     */
    public Double getTotalPrice() {
        return totalPrice;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getPrice_100gr() {
        return price_100gr;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getLife_time() {
        return life_time;
    }

    public String getBenefit() {
        return benefit;
    }

    public String getNutrion() {
        return nutrion;
    }

    public String getGuidelines() {
        return guidelines;
    }

    public String getDescription() {
        return description;
    }

    public int getWeight() {
        return weight;
    }

    public int getStocks() {
        return stocks;
    }

    public void setStocks(int stocks) {
        this.stocks = stocks;
    }

    public boolean isPreOrder() {
        return isPreOrder;
    }

    public double getPcs() {
        return pcs;
    }

    public RealmList<ProductIngredient> getProductIngredient() {
        return productIngredient;
    }

    public FreeProduct getFreeProduct() {
        return freeProduct;
    }

    public void setFreeProduct(FreeProduct freeProduct) {
        this.freeProduct = freeProduct;
    }

    public int getNumServerInBowl() {
        return numServerInBowl;
    }

    public int getNumRealInBowl() {
        return numRealInBowl;
    }

    public void setNumRealInBowl(int numRealInBowl) {
        this.numRealInBowl = numRealInBowl;
    }

    public List<Product> getRecommendations() {
        return recommendations;
    }

    public List<String> getPicture() {
        return picture;
    }

    /**
     * Null unless the product was parsed from JSON that has a recipe key.
     */
    public List<Recipe> getRecipeList() {
        return recipeList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Writes every stored field, the free product and the ingredients included; the Parcel constructor
     * reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives the null back, so missing text fields
        // survive the round trip.
        dest.writeString(this.id);
        dest.writeString(this.thumbnail);
        dest.writeString(this.sweatness);
        dest.writeString(this.sour);
        dest.writeString(this.crispy);
        dest.writeString(this.color);
        dest.writeString(this.name);
        dest.writeString(this.unit);
        dest.writeString(this.label);
        // The prices use writeValue, not writeDouble, because a boxed Double can be null.
        // writeValue records a type tag first, so readValue returns null for a null that was
        // written.
        dest.writeValue(this.totalPrice);
        dest.writeValue(this.price);
        dest.writeValue(this.tax);
        dest.writeValue(this.price_100gr);
        dest.writeValue(this.discount);
        dest.writeString(this.life_time);
        dest.writeString(this.benefit);
        dest.writeString(this.nutrion);
        dest.writeString(this.guidelines);
        dest.writeString(this.description);
        dest.writeInt(this.weight);
        dest.writeInt(this.stocks);
        // The boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte(this.isPreOrder ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.pcs);
        // The ingredients go before the free product; the Parcel constructor reads them at the
        // same place.
        writeIngredients(dest, this.productIngredient);
        // This flag tells the reader whether free-product fields follow. With 0, the reader goes
        // straight to the two bowl counts.
        dest.writeByte(this.freeProduct != null ? (byte) 1 : (byte) 0);
        if (this.freeProduct != null) {
            // The free product is written field by field through its realmGet accessors: eight
            // values, then its own ingredient list in the same format as the product's.
            dest.writeString(freeProduct.realmGet$getProductUUID());
            dest.writeString(freeProduct.realmGet$getProductId());
            dest.writeString(freeProduct.realmGet$getProductName());
            dest.writeString(freeProduct.realmGet$getProductPicture());
            dest.writeString(freeProduct.realmGet$getAmount());
            dest.writeString(freeProduct.realmGet$buyAmount());
            dest.writeInt(freeProduct.realmGet$stock());
            dest.writeInt(freeProduct.realmGet$realInBowl());
            writeIngredients(dest, freeProduct.realmGet$productIngredient());
        }
        // The two bowl counts are always the last values, whether or not a free product was
        // written.
        dest.writeInt(this.numServerInBowl);
        dest.writeInt(this.numRealInBowl);
    }

    /**
     * Reads in writeToParcel's exact order. One missing or extra read shifts every later field, so
     * that, for example, weight would receive the value written for stocks.
     */
    protected Product(Parcel in) {
        this.id = in.readString();
        this.thumbnail = in.readString();
        this.sweatness = in.readString();
        this.sour = in.readString();
        this.crispy = in.readString();
        this.color = in.readString();
        this.name = in.readString();
        this.unit = in.readString();
        this.label = in.readString();
        // Using Double's class loader is enough, because only boxed Doubles or null were written
        // here.
        this.totalPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.price = (Double) in.readValue(Double.class.getClassLoader());
        this.tax = (Double) in.readValue(Double.class.getClassLoader());
        this.price_100gr = (Double) in.readValue(Double.class.getClassLoader());
        this.discount = (Double) in.readValue(Double.class.getClassLoader());
        this.life_time = in.readString();
        this.benefit = in.readString();
        this.nutrion = in.readString();
        this.guidelines = in.readString();
        this.description = in.readString();
        this.weight = in.readInt();
        this.stocks = in.readInt();
        // Any byte other than 0 reads as true.
        this.isPreOrder = in.readByte() != 0;
        this.pcs = in.readDouble();
        // This consumes the ingredient count and then one group of values per ingredient.
        this.productIngredient = readIngredients(in);
        // The flag byte written before the free product decides whether its fields follow.
        if (in.readByte() != 0) {
            // A new FreeProduct that Realm does not manage; its ingredient list, which starts
            // empty, is replaced at the end of this block.
            this.freeProduct = new FreeProduct();
            freeProduct.realmSet$getProductUUID(in.readString());
            freeProduct.realmSet$getProductId(in.readString());
            freeProduct.realmSet$getProductName(in.readString());
            freeProduct.realmSet$getProductPicture(in.readString());
            freeProduct.realmSet$getAmount(in.readString());
            freeProduct.realmSet$buyAmount(in.readString());
            freeProduct.realmSet$stock(in.readInt());
            freeProduct.realmSet$realInBowl(in.readInt());
            freeProduct.realmSet$productIngredient(readIngredients(in));
        }
        this.numServerInBowl = in.readInt();
        this.numRealInBowl = in.readInt();
    }

    /**
     * Writes the count, then for each ingredient its count as a double, its item's id and its
     * item's stock. For example, two ingredients give int 2, then double, string, int twice. The
     * list must not be null, and every ingredient must have an item, because both are
     * dereferenced.
     */
    private static void writeIngredients(Parcel dest, RealmList<ProductIngredient> ingredients) {
        dest.writeInt(ingredients.size());
        for (ProductIngredient ingredient : ingredients) {
            dest.writeDouble(ingredient.getCount());
            dest.writeString(ingredient.getItem().getId());
            dest.writeInt(ingredient.getItem().getStock());
        }
    }

    /**
     * Rebuilds the list in the same layout. Each ingredient gets a new Item that Realm does not
     * manage, holding the id and stock written for it.
     */
    private static RealmList<ProductIngredient> readIngredients(Parcel in) {
        RealmList<ProductIngredient> ingredients = new RealmList<>();
        // Counts down from the stored size, so a size of 0 yields an empty list.
        for (int i = in.readInt(); i > 0; i--) {
            ProductIngredient ingredient = new ProductIngredient();
            ingredient.realmSet$mCount(in.readDouble());
            Item item = new Item();
            item.realmSet$mId(in.readString());
            item.realmSet$mStock(in.readInt());
            ingredient.realmSet$mItem(item);
            ingredients.add(ingredient);
        }
        return ingredients;
    }

    /**
     * CREATOR is what Intent extras and Bundles call to rebuild a Product from a Parcel.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    // Realm's accessors (ProductRealmProxyInterface)
    @Override public String realmGet$id() { return id; }
    @Override public void realmSet$id(String value) { id = value; }
    @Override public String realmGet$thumbnail() { return thumbnail; }
    @Override public void realmSet$thumbnail(String value) { thumbnail = value; }
    @Override public String realmGet$sweatness() { return sweatness; }
    @Override public void realmSet$sweatness(String value) { sweatness = value; }
    @Override public String realmGet$sour() { return sour; }
    @Override public void realmSet$sour(String value) { sour = value; }
    @Override public String realmGet$crispy() { return crispy; }
    @Override public void realmSet$crispy(String value) { crispy = value; }
    @Override public String realmGet$color() { return color; }
    @Override public void realmSet$color(String value) { color = value; }
    @Override public String realmGet$name() { return name; }
    @Override public void realmSet$name(String value) { name = value; }
    @Override public String realmGet$unit() { return unit; }
    @Override public void realmSet$unit(String value) { unit = value; }
    @Override public String realmGet$label() { return label; }
    @Override public void realmSet$label(String value) { label = value; }
    @Override public Double realmGet$totalPrice() { return totalPrice; }
    @Override public void realmSet$totalPrice(Double value) { totalPrice = value; }
    @Override public Double realmGet$price() { return price; }
    @Override public void realmSet$price(Double value) { price = value; }
    @Override public Double realmGet$tax() { return tax; }
    @Override public void realmSet$tax(Double value) { tax = value; }
    @Override public Double realmGet$price_100gr() { return price_100gr; }
    @Override public void realmSet$price_100gr(Double value) { price_100gr = value; }
    @Override public Double realmGet$discount() { return discount; }
    @Override public void realmSet$discount(Double value) { discount = value; }
    @Override public String realmGet$life_time() { return life_time; }
    @Override public void realmSet$life_time(String value) { life_time = value; }
    @Override public String realmGet$benefit() { return benefit; }
    @Override public void realmSet$benefit(String value) { benefit = value; }
    @Override public String realmGet$nutrion() { return nutrion; }
    @Override public void realmSet$nutrion(String value) { nutrion = value; }
    @Override public String realmGet$guidelines() { return guidelines; }
    @Override public void realmSet$guidelines(String value) { guidelines = value; }
    @Override public String realmGet$description() { return description; }
    @Override public void realmSet$description(String value) { description = value; }
    @Override public int realmGet$weight() { return weight; }
    @Override public void realmSet$weight(int value) { weight = value; }
    @Override public int realmGet$stocks() { return stocks; }
    @Override public void realmSet$stocks(int value) { stocks = value; }
    @Override public boolean realmGet$isPreOrder() { return isPreOrder; }
    @Override public void realmSet$isPreOrder(boolean value) { isPreOrder = value; }
    @Override public double realmGet$pcs() { return pcs; }
    @Override public void realmSet$pcs(double value) { pcs = value; }
    @Override public RealmList<ProductIngredient> realmGet$productIngredient() { return productIngredient; }
    @Override public void realmSet$productIngredient(RealmList<ProductIngredient> value) { productIngredient = value; }
    @Override public FreeProduct realmGet$freeProduct() { return freeProduct; }
    @Override public void realmSet$freeProduct(FreeProduct value) { freeProduct = value; }
    @Override public int realmGet$numServerInBowl() { return numServerInBowl; }
    @Override public void realmSet$numServerInBowl(int value) { numServerInBowl = value; }
    @Override public int realmGet$numRealInBowl() { return numRealInBowl; }
    @Override public void realmSet$numRealInBowl(int value) { numRealInBowl = value; }
}
