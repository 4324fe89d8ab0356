package com.f.info.provider;

import android.content.Context;

/**
 * Provides facilities to load and store generic informations.
 */
public abstract class InfoProvider {

    protected Context context = null;

    /**
     * Subclasses supply raw storage. Data passes through InfoCodec on the way in and on the way
     * out.
     */
    protected InfoProvider(Context context) {
        this.context = context;
    }

    protected abstract String read();
    protected abstract void write(String data);
    protected abstract boolean isEnabled();

    /**
     * Save informations.
     *
     * @param info the informations.
     */
    public final void save(InfoData info) {
        // Null data or a disabled provider writes nothing.
        if (info != null) {
            String output = info.toString();
            if (isEnabled()) {
                write(InfoCodec.encode(output));
            }
        }
    }

    /**
     * Load informations.
     * @return the informations.
     */
    public final InfoData load() {
        String result = null;
        // A disabled provider is never read and yields null, as does a null decode result.
        if (isEnabled()) {
            result = InfoCodec.decode(read());
        }

        InfoData info = null;
        if (result != null) {
            info = InfoData.parse(result);
        }

        return info;
    }
}
