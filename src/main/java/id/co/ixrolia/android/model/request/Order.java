/*
 * Order carries one order as Gson maps it from JSON keys, and it can pass between Android
 * components through a Parcel. writeToParcel writes a fixed subset of the fields in a fixed
 * sequence, and the private Parcel constructor reads them back in that same sequence, so the two
 * must change together. Some fields are left out of the parcel: every Date field, the order date
 * string, the free items, the voucher and the shipping cost. These come back null on the receiving
 * side. A null totalPrice or tax is written as 0.0, so after a round trip those two are never
 * null.
 */
package id.co.ixrolia.android.model.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import id.co.ixrolia.android.model.realm.Product;

import java.util.List;

public class Order implements Parcelable {
    @SerializedName("transaction_code")
    private String transactionCode;
    @SerializedName("billing_address")
    private String mBillingAddress;
    @SerializedName("billing_name")
    private String mBillingName;
    @SerializedName("billing_phone")
    private String mBillingPhone;
    /**
     * A boxed Double, so a missing total_price stays null after Gson, and writeToParcel turns that
     * null into 0.0.
     */
    @SerializedName("total_price")
    private Double totalPrice;
    @SerializedName("client_code")
    private String mClientCode;
    /**
     * This field is not written to the Parcel, so in an unparcelled Order it and the other Date
     * fields are null.
     */
    @SerializedName("delivery_time")
    private Date mDeliveryTime;
    @SerializedName("expired_at")
    private String mExpiredAt;
    @SerializedName("finished_time")
    private Date mFinishedTime;
    /**
     * The elements are typed Object, so Gson fills them with generic maps, lists, strings or
     * numbers rather than a model type. This list is also not parceled.
     */
    @SerializedName("free_items")
    private List<Object> mFreeItems ;
    @SerializedName("instruction")
    private String mInstruction;
    @SerializedName("items")
    private List<Product> mItems;
    @SerializedName("name")
    private String mName;
    /**
     * Kept as a raw String and, unlike most string fields here, not written to the Parcel.
     */
    @SerializedName("order_date")
    private String mOrderDate;
    @SerializedName("order_time")
    private Date mOrderTime;
    @SerializedName("payment_detail")
    private String mPaymentDetail;
    /**
     * An int, so a missing payment_method reads as 0 and cannot be told apart from an explicit 0.
     */
    @SerializedName("payment_method")
    private int mPaymentMethod;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("picking_time")
    private Date mPickingTime;
    /**
     * The requested end and start times are raw strings. The Parcel writes the end before the
     * start, and the reader mirrors that order.
     */
    @SerializedName("requested_delivery_end_time")
    private String mRequestedDeliveryEndTime;
    @SerializedName("requested_delivery_start_time")
    private String mRequestedDeliveryStartTime;
    @SerializedName("shipment_date")
    private Date mShipmentDate;
    @SerializedName("shipment_date_to")
    private Date mShipmentDateTo;
    @SerializedName("shipping_address")
    private String mShippingAddress;
    /**
     * Not parceled, so it is null after unparceling.
     */
    @SerializedName("shipping_cost")
    private Double mShippingCost;
    @SerializedName("status")
    private String mStatus;
    /**
     * Not parceled either.
     */
    @SerializedName("voucher")
    private ValidateVoucher mVoucher;
    /**
     * Boxed like totalPrice: a null is written to the Parcel as 0.0 and reads back as 0.0.
     */
    @SerializedName("tax")
    private Double tax;
    @SerializedName("audit_type")
    private int mAuditType;
    @SerializedName("arrived_time")
    private Date mArrivedTime;
    /**
     * Has no SerializedName, so Gson matches it to a JSON key named timeOut. It is still carried
     * through the Parcel.
     */
    private int timeOut;

    /**
     * Gson builds instances through this constructor, so each field starts at its Java default
     * before the JSON values are applied.
     */
    public Order() {

    }

    public String getmBillingAddress() {
        return mBillingAddress;
    }

    public void setmBillingAddress(String mBillingAddress) {
        this.mBillingAddress = mBillingAddress;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getmBillingName() {
        return mBillingName;
    }

    public void setmBillingName(String mBillingName) {
        this.mBillingName = mBillingName;
    }

    public String getmBillingPhone() {
        return mBillingPhone;
    }

    public void setmBillingPhone(String mBillingPhone) {
        this.mBillingPhone = mBillingPhone;
    }

    public String getmClientCode() {
        return mClientCode;
    }

    public void setmClientCode(String mClientCode) {
        this.mClientCode = mClientCode;
    }

    public Date getmDeliveryTime() {
        return mDeliveryTime;
    }

    public void setmDeliveryTime(Date mDeliveryTime) {
        this.mDeliveryTime = mDeliveryTime;
    }

    public String getmExpiredAt() {
        return mExpiredAt;
    }

    public void setmExpiredAt(String mExpiredAt) {
        this.mExpiredAt = mExpiredAt;
    }

    public Date getmFinishedTime() {
        return mFinishedTime;
    }

    public void setmFinishedTime(Date mFinishedTime) {
        this.mFinishedTime = mFinishedTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this Order.
     */
    public List<Object> getmFreeItems() {
        return mFreeItems;
    }

    public void setmFreeItems(List<Object> mFreeItems) {
        this.mFreeItems = mFreeItems;
    }

    public String getmInstruction() {
        return mInstruction;
    }

    public void setmInstruction(String mInstruction) {
        this.mInstruction = mInstruction;
    }

    /**
     * Returns the live item list. After unparceling, this is a new list rebuilt through
     * Product.CREATOR.
     */
    public List<Product> getmItems() {
        return mItems;
    }

    public void setmItems(List<Product> mItems) {
        this.mItems = mItems;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmOrderDate() {
        return mOrderDate;
    }

    public void setmOrderDate(String mOrderDate) {
        this.mOrderDate = mOrderDate;
    }

    public Date getmOrderTime() {
        return mOrderTime;
    }

    public void setmOrderTime(Date mOrderTime) {
        this.mOrderTime = mOrderTime;
    }

    public String getmPaymentDetail() {
        return mPaymentDetail;
    }

    public void setmPaymentDetail(String mPaymentDetail) {
        this.mPaymentDetail = mPaymentDetail;
    }

    public int getmPaymentMethod() {
        return mPaymentMethod;
    }

    public void setmPaymentMethod(int mPaymentMethod) {
        this.mPaymentMethod = mPaymentMethod;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public Date getmPickingTime() {
        return mPickingTime;
    }

    public void setmPickingTime(Date mPickingTime) {
        this.mPickingTime = mPickingTime;
    }

    public String getmRequestedDeliveryEndTime() {
        return mRequestedDeliveryEndTime;
    }

    public void setmRequestedDeliveryEndTime(String mRequestedDeliveryEndTime) {
        this.mRequestedDeliveryEndTime = mRequestedDeliveryEndTime;
    }

    public String getmRequestedDeliveryStartTime() {
        return mRequestedDeliveryStartTime;
    }

    public void setmRequestedDeliveryStartTime(String mRequestedDeliveryStartTime) {
        this.mRequestedDeliveryStartTime = mRequestedDeliveryStartTime;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Date getmShipmentDate() {
        return mShipmentDate;
    }

    public void setmShipmentDate(Date mShipmentDate) {
        this.mShipmentDate = mShipmentDate;
    }

    public Date getmShipmentDateTo() {
        return mShipmentDateTo;
    }

    public void setmShipmentDateTo(Date mShipmentDateTo) {
        this.mShipmentDateTo = mShipmentDateTo;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getmShippingAddress() {
        return mShippingAddress;
    }

    public void setmShippingAddress(String mShippingAddress) {
        this.mShippingAddress = mShippingAddress;
    }

    public Double getmShippingCost() {
        return mShippingCost;
    }

    public void setmShippingCost(Double mShippingCost) {
        this.mShippingCost = mShippingCost;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public ValidateVoucher getmVoucher() {
        return mVoucher;
    }

    public void setmVoucher(ValidateVoucher mVoucher) {
        this.mVoucher = mVoucher;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public int getmAuditType() {
        return mAuditType;
    }

    public void setmAuditType(int mAuditType) {
        this.mAuditType = mAuditType;
    }

    public Date getmArrivedTime() {
        return mArrivedTime;
    }

    public void setmArrivedTime(Date mArrivedTime) {
        this.mArrivedTime = mArrivedTime;
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence is: transaction code, billing address, name and phone, total price,
     * client code, expiry, instruction, items, name, payment detail, payment method, phone,
     * requested end then start, shipping address, status, audit type, timeout, and tax. Any new
     * field must go at the same position in Order(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.transactionCode);
        dest.writeString(this.mBillingAddress);
        dest.writeString(this.mBillingName);
        dest.writeString(this.mBillingPhone);
        // Unboxing a null totalPrice throws NullPointerException, and the catch writes 0.0 so the
        // slot is still filled and later reads stay aligned. For example, a null totalPrice is
        // written as 0.0, so getTotalPrice() on the copy returns 0.0.
        try {
            dest.writeDouble(this.totalPrice);
        } catch (NullPointerException e) {
            dest.writeDouble(0.0);
        }
        dest.writeString(this.mClientCode);
        dest.writeString(this.mExpiredAt);
        dest.writeString(this.mInstruction);
        // writeTypedList needs Product to be Parcelable. A null list is written as a length of -1
        // and read back as null.
        dest.writeTypedList(this.mItems);
        dest.writeString(this.mName);
        dest.writeString(this.mPaymentDetail);
        dest.writeInt(this.mPaymentMethod);
        dest.writeString(this.mPhone);
        dest.writeString(this.mRequestedDeliveryEndTime);
        dest.writeString(this.mRequestedDeliveryStartTime);
        dest.writeString(this.mShippingAddress);
        dest.writeString(this.mStatus);
        dest.writeInt(this.mAuditType);
        dest.writeInt(this.timeOut);
        // Uses the same null guard as totalPrice. Tax is written last, so it must also be read
        // last.
        try {
            dest.writeDouble(this.tax);
        } catch (NullPointerException e) {
            dest.writeDouble(0.0);
        }
    }

    /**
     * Only CREATOR calls this constructor. Reading in any order other than the writer's would
     * shift every later value into the wrong field, and fields that are never read stay null.
     */
    private Order(Parcel in) {
        this.transactionCode = in.readString();
        this.mBillingAddress = in.readString();
        this.mBillingName = in.readString();
        this.mBillingPhone = in.readString();
        // The double from readDouble is auto-boxed, so totalPrice is never null here.
        this.totalPrice = in.readDouble();
        this.mClientCode = in.readString();
        this.mExpiredAt = in.readString();
        this.mInstruction = in.readString();
        // Rebuilds each Product through Product.CREATOR, and yields null when a null list was
        // written.
        this.mItems = in.createTypedArrayList(Product.CREATOR);
        this.mName = in.readString();
        this.mPaymentDetail = in.readString();
        this.mPaymentMethod = in.readInt();
        this.mPhone = in.readString();
        this.mRequestedDeliveryEndTime = in.readString();
        this.mRequestedDeliveryStartTime = in.readString();
        this.mShippingAddress = in.readString();
        this.mStatus = in.readString();
        this.mAuditType = in.readInt();
        this.timeOut = in.readInt();
        this.tax = in.readDouble();
    }

    /**
     * Android uses this to rebuild Orders from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
