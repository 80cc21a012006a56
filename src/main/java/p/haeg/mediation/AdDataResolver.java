/*
 * Maps an ad data holder, possibly null, to an AdProvider or null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;

public interface AdDataResolver {
	@Nullable AdProvider resolve(@Nullable AdDataHolder<?> adObject);
}
