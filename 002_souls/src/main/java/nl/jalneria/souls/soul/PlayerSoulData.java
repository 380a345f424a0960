/*
 * Immutable per-player soul record: the assigned soul id, lives and gifted lives, elimination and
 * revival flags, corruption history, a bound partner, and soul ids saved when switching to special
 * or soulless souls. Each with-method returns a copy with one field (or the three corruption
 * fields) replaced, so callers must store the copy, for example through SoulState.put.
 * preCorruptionSoulId, boundPartnerId, preSpecialSoulId and preSoullessSoulId use null to mean
 * unset, and SoulState's codec writes them as optional fields.
 */
package nl.jalneria.souls.soul;

import java.util.UUID;

public record PlayerSoulData(
        UUID player,
        String soulId,
        int lives,
        int giftedLives,
        boolean eliminated,
        boolean necroRevived,
        boolean sacrificeHeartOutstanding,
        String preCorruptionSoulId,
        boolean corruptedOriginal,
        int corruptionCount,
        UUID boundPartnerId,
        String preSpecialSoulId,
        int vigilPenaltyHearts,
        String preSoullessSoulId
) {
    public SoulType soul() {
        // Returns null when soulId matches no entry in SoulRegistry.ALL.
        return SoulRegistry.byId(soulId);
    }

    public PlayerSoulData withLives(int newLives) {
        // Keeps gifted lives at or below the new life count, treating negative counts as 0. For
        // example, gifted 3 with newLives 2 gives 2, and newLives -1 gives 0. The lives value
        // itself is stored unclamped.
        int clampedGifted = Math.min(giftedLives, Math.max(0, newLives));
        return new PlayerSoulData(player, soulId, newLives, clampedGifted, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withGiftedLives(int newGiftedLives) {
        // Capped by the current lives with no lower bound; for example, with 3 lives a request for
        // 5 stores 3. When both values change, call withLives first, because this method caps
        // against the old count.
        return new PlayerSoulData(player, soulId, lives, Math.min(newGiftedLives, lives), eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withEliminated(boolean value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, value, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withNecroRevived(boolean value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, value, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withSacrificeHeartOutstanding(boolean value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, value, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withSoulId(String value) {
        return new PlayerSoulData(player, value, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    /**
     * Replaces all three corruption fields together; passing a null preCorruptionSoulId makes
     * isCorrupted false.
     */
    public PlayerSoulData withCorruption(String preCorruptionSoulId, boolean corruptedOriginal, int corruptionCount) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withBoundPartner(UUID value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, value, preSpecialSoulId, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withPreSpecialSoulId(String value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, value, vigilPenaltyHearts, preSoullessSoulId);
    }

    public PlayerSoulData withVigilPenaltyHearts(int value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, value, preSoullessSoulId);
    }

    public PlayerSoulData withPreSoullessSoulId(String value) {
        return new PlayerSoulData(player, soulId, lives, giftedLives, eliminated, necroRevived, sacrificeHeartOutstanding, preCorruptionSoulId, corruptedOriginal, corruptionCount, boundPartnerId, preSpecialSoulId, vigilPenaltyHearts, value);
    }

    public boolean hasFragileNecroLife() {
        // True only for a necro-revived player at one life or fewer, so 0 or negative lives count
        // as well.
        return necroRevived && lives <= 1;
    }

    public boolean isCorrupted() {
        // Decided only by preCorruptionSoulId; corruptedOriginal and corruptionCount play no part.
        return preCorruptionSoulId != null;
    }

    public boolean isBound() {
        return boundPartnerId != null;
    }
}
