/*
 * A Parcelable holder of a named, coloured list of ChannelItem objects for passing between Android
 * components. writeToParcel writes the colour, the name and the list in that order, and
 * readFromParcel reads them back in the same order. Changing one side without the other misreads
 * every field. The items travel as Serializable values, since ChannelItem implements Serializable.
 */
package org.garrivel.android.tvlab.data.source.remote.model.channels;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelGroupItem implements Parcelable {

    private String mName;
    private List<ChannelItem> mContainer;
    private int mColor;

    /**
     * This leaves the container null and the colour 0, so size() throws until setContainer is
     * called.
     */
    public ChannelGroupItem() {
    }

    public ChannelGroupItem(List<ChannelItem> container, String name) {
        mContainer = container;
        mName = name;
    }

    public int size() {
        return mContainer.size();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public List<ChannelItem> getContainer() {
        return mContainer;
    }

    public void setContainer(List<ChannelItem> container) {
        mContainer = container;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setColor(String colorString) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". It throws
        // IllegalArgumentException for an unknown string, leaving mColor unchanged.
        mColor = Color.parseColor(colorString);
    }

    private ChannelGroupItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mColor);
        dest.writeString(mName);
        dest.writeList(mContainer);
    }

    private void readFromParcel(Parcel in) {
        mColor = in.readInt();
        mName = in.readString();
        // The ChannelItem class loader lets the Serializable items be resolved when the list is
        // read back.
        mContainer = in.readArrayList(ChannelItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChannelGroupItem> CREATOR = new Creator<ChannelGroupItem>() {
        @Override
        public ChannelGroupItem createFromParcel(Parcel parcel) {
            return new ChannelGroupItem(parcel);
        }

        @Override
        public ChannelGroupItem[] newArray(int size) {
            return new ChannelGroupItem[size];
        }
    };
}
