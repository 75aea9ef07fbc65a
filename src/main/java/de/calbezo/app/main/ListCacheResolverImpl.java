/*
 * Returns how long a list URL stays cached, taken from the loaded metadata, or
 * MetaData.DEFAULT_CACHE_MILLIS when no metadata is available.
 */
package de.calbezo.app.main;

import de.calbezo.core.api.Meta;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.ui.base.Config;

class ListCacheResolverImpl implements Config.ListCacheResolver {
    @Override
    public long getCacheDuration(String url) {
        MetaData metaData = Meta.getMetaData();
        return metaData != null ? metaData.getCacheMillis(url) : MetaData.DEFAULT_CACHE_MILLIS;
    }
}
