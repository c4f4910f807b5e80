/*
 * Holds one invoice line as twelve strings and twelve boxed Doubles and moves it between Android
 * components through Parcelable. Instances come either from the 24-argument constructor, whose
 * parameter order differs from the parcel order, or from CREATOR reading a Parcel filled by
 * writeToParcel. Every Double goes through writeValue and readValue, so null values survive the
 * round trip. The accessors store and return values unchanged; no amount or discount is computed
 * here.
 */
package com.altelin.mcs.nil.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Invoice line that can be parcelled with all of its fields.
 */
public class InvoiceEntryItems implements Parcelable {

    String qlcd, qlid, qlname, rem1, rem2, unit1, unit2, unit3, unit4, unit, color, clbal;
    /**
     * These are boxed Doubles so that each value can be absent. amount is stored as given and is
     * not recomputed from rate, the quantities or the discounts.
     */
    Double qty1, qty2, qty3, qty4, extrarate, cashdiscountrate, cashdiscountamount, discountrate, discountamount, amount,rate,bsvl;

    /**
     * The read order must mirror writeToParcel field for field. All fields are restored.
     */
    protected InvoiceEntryItems(Parcel in) {
        // The first four reads are qlcd, qlname, clbal and qlid. After them each qtyN is read just
        // before unitN, the same interleaving that writeToParcel uses.
        qlcd = in.readString();
        qlname = in.readString();
        clbal = in.readString();
        qlid = in.readString();
        // readValue restores the boxed Double as written, so a null quantity stays null.
        qty1 = (Double) in.readValue(Double.class.getClassLoader());
        unit1 = in.readString();
        qty2 = (Double) in.readValue(Double.class.getClassLoader());
        unit2 = in.readString();
        qty3 = (Double) in.readValue(Double.class.getClassLoader());
        unit3 = in.readString();
        qty4 = (Double) in.readValue(Double.class.getClassLoader());
        unit4 = in.readString();
        // rate and amount come after unit4 and before rem1, rem2, unit and color. Adding a field
        // means placing its read here and its write at the same position in writeToParcel.
        rate = (Double) in.readValue(Double.class.getClassLoader());
        amount = (Double) in.readValue(Double.class.getClassLoader());
        rem1 = in.readString();
        rem2 = in.readString();
        unit = in.readString();
        color = in.readString();
        extrarate = (Double) in.readValue(Double.class.getClassLoader());
        discountrate = (Double) in.readValue(Double.class.getClassLoader());
        discountamount = (Double) in.readValue(Double.class.getClassLoader());
        cashdiscountrate = (Double) in.readValue(Double.class.getClassLoader());
        cashdiscountamount = (Double) in.readValue(Double.class.getClassLoader());
        bsvl = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so its name and its public
     * static final modifiers have to stay.
     */
    public static final Creator<InvoiceEntryItems> CREATOR = new Creator<InvoiceEntryItems>() {
        @Override
        public InvoiceEntryItems createFromParcel(Parcel in) {
            return new InvoiceEntryItems(in);
        }

        @Override
        public InvoiceEntryItems[] newArray(int size) {
            // Returns an array of the requested size with every element null, used when arrays of
            // this type are parcelled.
            return new InvoiceEntryItems[size];
        }
    };

    /**
     * Parameters run rem2, qlcd, unit1, unit3, rem1, unit2, qlid, unit, unit4, color, qlname,
     * clbal, then rate, qty1 to qty4, extrarate, discountrate, discountamount, cashdiscountrate,
     * cashdiscountamount, amount and bsvl. Most parameters share a type, so swapping two arguments
     * still compiles; for example, unit3 is the fourth argument and unit2 the sixth.
     */
    public InvoiceEntryItems(String rem2, String qlcd, String unit1, String unit3, String rem1, String unit2, String qlid
            , String unit, String unit4, String color, String qlname, String clbal, Double rate, Double qty1,
                             Double qty2, Double qty3, Double qty4, Double extrarate, Double discountrate, Double discountamount,
                             Double cashdiscountrate, Double cashdiscountamount, Double amount,Double bsvl) {
        this.rem2 = rem2;
        this.qlcd = qlcd;
        this.unit1 = unit1;
        this.unit3 = unit3;
        this.rem1 = rem1;
        this.unit2 = unit2;
        this.qlid = qlid;
        this.unit = unit;
        this.unit4 = unit4;
        this.color = color;
        this.qlname = qlname;
        this.clbal = clbal;
        this.rate = rate;
        this.qty1 = qty1;
        this.qty2 = qty2;
        this.qty3 = qty3;
        this.qty4 = qty4;
        this.extrarate = extrarate;
        this.discountrate = discountrate;
        this.discountamount = discountamount;
        this.cashdiscountrate = cashdiscountrate;
        this.cashdiscountamount = cashdiscountamount;
        this.amount = amount;
        this.bsvl = bsvl;
    }

    public String getRem2() {
        return rem2;
    }

    public void setRem2(String rem2) {
        this.rem2 = rem2;
    }

    public String getQlcd() {
        return qlcd;
    }

    public void setQlcd(String qlcd) {
        this.qlcd = qlcd;
    }

    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public String getUnit3() {
        return unit3;
    }

    public void setUnit3(String unit3) {
        this.unit3 = unit3;
    }

    public String getRem1() {
        return rem1;
    }

    public void setRem1(String rem1) {
        this.rem1 = rem1;
    }

    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    public String getQlid() {
        return qlid;
    }

    public void setQlid(String qlid) {
        this.qlid = qlid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit4() {
        return unit4;
    }

    public void setUnit4(String unit4) {
        this.unit4 = unit4;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getQlname() {
        return qlname;
    }

    public void setQlname(String qlname) {
        this.qlname = qlname;
    }

    public String getClbal() {
        return clbal;
    }

    public void setClbal(String clbal) {
        this.clbal = clbal;
    }

    /**
     * Returns null if rate was never set or was parcelled as null, and unboxing that result then
     * throws NullPointerException.
     */
    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public Double getQty1() {
        return qty1;
    }

    public void setQty1(Double qty1) {
        this.qty1 = qty1;
    }

    public Double getQty2() {
        return qty2;
    }

    public void setQty2(Double qty2) {
        this.qty2 = qty2;
    }

    public Double getQty3() {
        return qty3;
    }

    public void setQty3(Double qty3) {
        this.qty3 = qty3;
    }

    public Double getQty4() {
        return qty4;
    }

    public void setQty4(Double qty4) {
        this.qty4 = qty4;
    }

    public Double getExtrarate() {
        return extrarate;
    }

    public void setExtrarate(Double extrarate) {
        this.extrarate = extrarate;
    }

    public Double getDiscountrate() {
        return discountrate;
    }

    public void setDiscountrate(Double discountrate) {
        this.discountrate = discountrate;
    }

    public Double getDiscountamount() {
        return discountamount;
    }

    public void setDiscountamount(Double discountamount) {
        this.discountamount = discountamount;
    }

    public Double getCashdiscountrate() {
        return cashdiscountrate;
    }

    public void setCashdiscountrate(Double cashdiscountrate) {
        this.cashdiscountrate = cashdiscountrate;
    }

    public Double getCashdiscountamount() {
        return cashdiscountamount;
    }

    public void setCashdiscountamount(Double cashdiscountamount) {
        this.cashdiscountamount = cashdiscountamount;
    }

    public Double getBsvl() {
        return bsvl;
    }

    public void setBsvl(Double bsvl) {
        this.bsvl = bsvl;
    }

    /**
     * Returns only the stored amount. Changing rate, a quantity or a discount through its setter
     * leaves amount as it was.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout and must match the Parcel constructor field for
        // field; any mismatch makes every later read pick up another field's data.
        dest.writeString(qlcd);
        dest.writeString(qlname);
        dest.writeString(clbal);
        dest.writeString(qlid);
        // writeValue records a type tag with each Double, including a null tag, which is what lets
        // readValue give back null; writeDouble would unbox the value and throw on a null
        // quantity.
        dest.writeValue(qty1);
        dest.writeString(unit1);
        dest.writeValue(qty2);
        dest.writeString(unit2);
        dest.writeValue(qty3);
        dest.writeString(unit3);
        dest.writeValue(qty4);
        dest.writeString(unit4);
        dest.writeValue(rate);
        dest.writeValue(amount);
        dest.writeString(rem1);
        dest.writeString(rem2);
        dest.writeString(unit);
        dest.writeString(color);
        dest.writeValue(extrarate);
        dest.writeValue(discountrate);
        dest.writeValue(discountamount);
        dest.writeValue(cashdiscountrate);
        dest.writeValue(cashdiscountamount);
        dest.writeValue(bsvl);
    }
}
