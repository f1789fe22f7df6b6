package com.prototype.server;

import com.coffers.api.CoffersApi;
import com.prototype.fence.Fence;

/**
 * Registers Prototype's fence with Coffers. Kept in its own class so that
 * {@code com.coffers.*} is only resolved when this class is first used,
 * behind a {@code loaded()} guard.
 */
final class CoffersFence {
    private CoffersFence() {}

    static boolean register() {
        CoffersApi.addFence(Fence::isFenced);
        return true;
    }
}
