package com.selvolio.android.data;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.amazonaws.util.Base32;
import com.melvinia.beacon.Beacon;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A class that helps generate a unique id to identify each installation.
 */

public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static Installation instance;

    private final Context context;
    private final Config config;
    private String staticId = null;

    @VisibleForTesting
    protected Installation(Context applicationContext, Config config) {
        this.context = applicationContext;
        this.config = config;
    }

    public synchronized static Installation getInstance(Context context) {
        if (instance == null) {
            instance = new Installation(context.getApplicationContext(),
                    Config.getInstance(context));
        }
        return instance;
    }

    public synchronized String id() {
        // A stored id always wins, so the generated id is made at most once per install unless the
        // preference is cleared.
        if (config.userId != null) return config.userId;
        if (staticId == null) {
            staticId = generateId();
            storeId(staticId);
        }

        // storeId already stored the id, so this second write only runs if that store did not
        // land in config.
        if (config.userId == null) {
            config.write(context, Config.KEY_USER_ID, staticId);
        }

        return staticId;
    }

    /**
     * Converts a random UUID -> ByteBuffer -> Base32 string without padding
     *
     * @return generated id
     */
    @VisibleForTesting
    String generateId() {
        final UUID uuid = UUID.randomUUID();
        // Most significant bits first, then least, fill the 16-byte buffer in big-endian order.
        final ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return new String(Base32.encode(bb.array())).replaceAll("=", "");
    }

    @VisibleForTesting
    void storeId(String id) {
        config.write(context, Config.KEY_USER_ID, id);
        Beacon.addAttributeWithKey(Config.KEY_USER_ID, id);
        // Reads userId back from the shared Config, which is the value written two lines above.
        Beacon.login(Config.getInstance(context).userId + "@users.example");
    }

}
