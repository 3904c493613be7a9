/*
 * Holds a receiver's name and phone number, set once by the constructor and never changed; a null
 * passed in stays null.
 */
package id.co.ixrolia.android.model;

/**
 * The person who receives the order, entered on the checkout's information step.
 */
public class ReceiverModel {

    private String name;
    private String phoneNumber;

    public ReceiverModel(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
