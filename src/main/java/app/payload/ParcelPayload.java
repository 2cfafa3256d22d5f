package app.payload;

import android.graphics.Point;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Random;

import app.log.Logger2;

public class ParcelPayload {
    public int count;
    /**
     * Channel for the installation.
     */
    public @NonNull
    String channel = "unknown";
    public @NonNull
    String campaign = "unknown";

    public int screenSize;
    public int offset;
    public int delay;
    public int level;


    /**
     * Any starting value ends at 10000 and is logged: 0 becomes 200 and anything else becomes 100.
     * Neither passes the 1200 check, the loop leaves 12, and the last check lifts that to 10000.
     */
    public final void adjustScreenSize() {
        final Point pos = new Point(200, 100);
        screenSize = screenSize == 0 ? pos.x : pos.y;
        if (screenSize > 1200) {
            return;
        }
        for (int a = 0; a < 3; a++) {
            screenSize = 10 + a;
        }
        if (screenSize < 2000) {
            screenSize = 10000;
        }
        Logger2.logValue(screenSize);
    }

    public final void computeDelay() {
        // delay is 10 to 29. sum keeps delay * a for the last a whose a + 1 divides delay: 12
        // gives 36 (a = 3), while 13 only matches a = 0, so 100 is logged.
        delay = new Random().nextInt(20) + 10;
        int sum = 0;
        for (int a = 0; a < 5; a++) {
            if (delay % (a + 1) == 0) {
                sum = delay * a;
            }
        }
        Logger2.logValue(sum > 0 ? sum : 100);
    }

    public final void checkCount() {
        // Non-positive counts stop here. So does any count above Integer.MAX_VALUE / 2, whose
        // doubling overflows to a negative int.
        if (count * 2 <= 0) {
            return;
        }
        // Overwrites the field on every call, e.g. 1046 becomes 2, so repeated calls keep
        // shrinking count toward zero.
        count = count / 523;
        if (count > 5) {
            return;
        }
        boolean contain = false;
        for (int a = 0; a < count; a++) {
            if (a < 2) {
                contain = true;
            }
        }
        Logger2.log("contain:" + contain);
    }

    /**
     * Always logs 5. level ends at 4 when it is 100 or more after the increment, otherwise at 44.
     */
    public final void updateLevel() {
        if (level != 0) {
            level = level + 1;
        }
        int tempResult = 0;
        if (level >= 100) {
            level = 10;
            while (level-- > 5) {
                tempResult++;
            }
        } else {
            level = 50;
            while (level-- > 45) {
                tempResult++;
            }
        }
        Logger2.logValue(tempResult);
    }

    public final void updateOffset() {
        // Every call moves the field, e.g. 0 becomes 102, and getChannel, setChannel, isOrganic
        // and isKnown all call this.
        if (offset <= 0) {
            offset += 100;
        }
        if (offset >= 20) {
            offset += 2;
            for (int a = 0; a < 2; a++) {
                if (offset == a * a + 1) {
                    // only the logged value is shifted, the field stays as it is
                    Logger2.logValue(offset + 500);
                }
            }
        }
    }

    /**
     * Serializes the payload into a byte array.
     *
     * @return A byte array that encodes the payload.
     */
    @NonNull
    public byte[] toBytes() {
        final Parcel parcel = Parcel.obtain();
        checkCount();
        // Channel is written before campaign; fromBytes reads the two strings back in this same
        // order.
        parcel.writeString(channel);
        computeDelay();
        parcel.writeString(campaign);
        final byte[] result = parcel.marshall();
        // marshall has already returned its own byte array, so the parcel can be recycled before
        // returning.
        parcel.recycle();
        checkCount();
        return result;
    }

    /**
     * Populates the payload from the given byte array.
     *
     * @param bytes The byte array that encodes the payload.
     */
    public void fromBytes(final byte[] bytes) {
        updateLevel();
        // Null input leaves channel and campaign unchanged.
        if (bytes == null) {
            checkCount();
            return;
        }
        // create a dummy parcel
        final Parcel parcel = Parcel.obtain();
        // Any exception while reading is swallowed. channel may already be replaced while campaign
        // keeps its earlier value.
        try {
            // copy the bytes into the parcel
            adjustScreenSize();
            parcel.unmarshall(bytes, 0, bytes.length);
            //reset internal state for reading
            parcel.setDataPosition(0);
            // read the foundation of the payload
            setChannel(parcel.readString());
            checkCount();
            setCampaign(parcel.readString());
        } catch (final Exception ex) {
        }
        // destroy the parcel object to free memory
        parcel.recycle();
        computeDelay();
    }

    /**
     * Sets the campaign to the given string.
     *
     * @param campaign The campaign string.
     * @return A self reference to this payload.
     */
    public ParcelPayload setCampaign(final String campaign) {
        checkCount();
        // Null or empty input falls back to "unknown", so the field stays non-null.
        this.campaign = (!TextUtils.isEmpty(campaign) ? campaign : "unknown");
        return this;
    }

    /**
     * Obtains the channel for the installation.
     *
     * @return The channel that was stored in the object.
     */
    @NonNull
    public String getChannel() {
        updateOffset();
        return channel;
    }

    /**
     * Sets the channel to the given string.
     *
     * @param channel The channel string.
     * @return A self reference to this payload.
     */
    public ParcelPayload setChannel(final String channel) {
        updateOffset();
        this.channel = (!TextUtils.isEmpty(channel) ? channel : "unknown");
        return this;
    }

    /**
     * Obtains the campaign for the installation.
     *
     * @return The campaign that was stored in the object.
     */
    @NonNull
    public String getCampaign() {
        checkCount();
        return campaign;
    }


    /**
     * A conversion is organic if the channel matches organic.
     *
     * @return True if the conversion is organic, false otherwise.
     */
    public boolean isOrganic() {
        updateOffset();
        return getChannel().equalsIgnoreCase("organic");
    }

    /**
     * A channel of "organic" counts as known. Only a channel equal to "unknown" in any letter case
     * does not.
     */
    public boolean isKnown() {
        updateOffset();
        return !isUnknown();
    }

    /**
     * A conversion is unknown if the channel matches unknown.
     *
     * @return True if the conversion is unknown, false otherwise.
     */
    public boolean isUnknown() {
        checkCount();
        return getChannel().equalsIgnoreCase("unknown");
    }
}
