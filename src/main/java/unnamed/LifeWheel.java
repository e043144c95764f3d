/*
 * Holds time per life area, indexed by ActivityKind id, and grades it against fixed minute targets
 * that are multiplied by scale and compared in seconds. computeScore adds per-area credit to the
 * results of isCareerOverTarget, isCareerOverCap and isOverloaded, then turns the total into a
 * percentage of maxPoints. The two title methods pick areas that are low or only partly met and
 * turn their ids into names through ActivityKind. For Parcelable, writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class LifeWheel implements Parcelable {
    public static final LifeWheel NONE = null;
    /**
     * Target minutes per area id for one scale unit. isCareerOverTarget, getPartialAreaTitles and
     * computeScore turn an entry into seconds as minutes × 60 × scale, while getLowAreaTitles uses
     * the values only to order areas.
     */
    public static final Map<Integer, Integer> targetMinutes;
    public static final Parcelable.Creator<LifeWheel> CREATOR = new Creator();
    public int level;
    /**
     * Time per area, compared against targets in seconds; the loops over the whole array start at
     * index 1, so slot 0 is left out of their totals and counts.
     */
    public float[] scores;
    /**
     * Multiplier on the per-unit thresholds: the targets, the 10-hour career cap, the 0.1 low
     * level and the overload sum. It is set from the constructor's period argument.
     */
    public int scale;

    public static final class Creator implements Parcelable.Creator<LifeWheel> {
        @Override
        public LifeWheel createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "src");
            return new LifeWheel(in);
        }

        @Override
        public LifeWheel[] newArray(int size) {
            return new LifeWheel[size];
        }
    }

    /**
     * Fills a fresh array of REST_SLEEP.id + 1 slots with the same scores value, so ids 0 through
     * REST_SLEEP.id can be indexed.
     */
    public LifeWheel(int level, float scores, int period) {
        Objects.requireNonNull(ActivityKind.Companion);
        int n = ActivityKind.REST_SLEEP.id + 1;
        this.level = level;
        this.scale = period;
        this.scores = new float[n];
        // Without this guard, a length of 0 would let the do-while write slot 0 and throw.
        if (n > 0) {
            int i = 0;
            int i2;
            do {
                i2 = i + 1;
                float[] scoresArray = this.scores;
                Intrinsics.checkNotNull(scoresArray);
                scoresArray[i] = scores;
                i = i2;
            } while (i2 < n);
        }
    }

    /**
     * Example at scale 1: the 240-minute career target gives 240 × 60 × 1 = 14400, so a career
     * score of 14401 returns true. A null scores array fails the not-null check.
     */
    public final boolean isCareerOverTarget() {
        int career = ActivityKind.CAREER.id;
        float[] scoresArray = this.scores;
        Intrinsics.checkNotNull(scoresArray);
        float scoresArray2 = scoresArray[career];
        Integer targetMinutesBalance = targetMinutes.get(career);
        Intrinsics.checkNotNull(targetMinutesBalance);
        return scoresArray2 > (targetMinutesBalance * 60) * this.scale;
    }

    /**
     * Returns false when scores is null.
     */
    public final boolean isOverloaded() {
        float requiredLevel = this.scale * 0.1f;
        float[] scoresArray = this.scores;
        boolean result = false;
        if (scoresArray != null) {
            int count = 0;
            for (int j = 1; j < scoresArray.length; ++j) {
                // Counts areas from index 1 whose score exceeds 0.1 × scale; the overflow branch
                // only guards the counter if it wraps past Integer.MAX_VALUE.
                if (scoresArray[j] > requiredLevel && ++count < 0) {
                    CollectionsKt.throwCountOverflow();
                    throw null;
                }
            }
            // Copies scores from index 1 to the end into a list and sums them; REST_SLEEP is
            // included here and subtracted in the test below.
            final Iterable<Integer> indices = RangesKt.until(1, scoresArray.length);
            final List<Float> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator<Integer> iterator = indices.iterator();
            while (iterator.hasNext()) {
                list.add(scoresArray[((IntIterator) iterator).nextInt()]);
            }

            Iterator<Float> iterator2 = list.iterator();
            float sum = 0f;
            while (iterator2.hasNext()) {
                sum += iterator2.next();
            }
            float total = sum;

            // Needs at least 4 areas above 0.1 × scale, and the sum from index 1 onward, minus the
            // REST_SLEEP score, to be at least scale × 28800 seconds (8 hours at scale 1).
            if (count >= 4 && (total - scoresArray[ActivityKind.REST_SLEEP.id]) >= (this.scale * 4) * 2 * 3600) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The cap is 36000 seconds, or 10 hours, per scale unit, so at scale 2 a career score must
     * exceed 72000.
     */
    public final boolean isCareerOverCap() {
        float[] scoresArray = this.scores;
        Intrinsics.checkNotNull(scoresArray);
        return scoresArray[ActivityKind.CAREER.id] > this.scale * 36000;
    }

    /**
     * Returns names of non-rest areas whose score is at most 0.1 × scale, largest target first. An
     * id outside the array, or a null scores array, counts as 0 and so is listed whenever scale is
     * not negative.
     */
    public final List<String> getLowAreaTitles(Context context, int limit) {
        Intrinsics.checkNotNullParameter(context, "context");

        float lowLevel = 0.1f * this.scale;
        Map<Integer, Integer> minutesCount = targetMinutes;
        Intrinsics.checkNotNullParameter(minutesCount, "$this$toList");
        List<Pair<Integer, Integer>> entries;
        // Builds (id, minutes) pairs from targetMinutes in the map's iteration order.
        java.util.Iterator<Map.Entry<Integer, Integer>> entryIterator = minutesCount.entrySet().iterator();
        if (entryIterator.hasNext()) {
            Map.Entry<Integer, Integer> firstEntry = entryIterator.next();
            if (!entryIterator.hasNext()) {
                entries = CollectionsKt.listOf(new Pair<>(firstEntry.getKey(), firstEntry.getValue()));
            } else {
                entries = new ArrayList<>(minutesCount.size());
                entries.add(new Pair<>(firstEntry.getKey(), firstEntry.getValue()));
                do {
                    Map.Entry<Integer, Integer> nextEntry = entryIterator.next();
                    entries.add(new Pair<>(nextEntry.getKey(), nextEntry.getValue()));
                } while (entryIterator.hasNext());
            }
        } else {
            entries = CollectionsKt.emptyList();
        }

        // Sorts by target minutes, largest first. sortedWith is stable, so equal targets, such as
        // the two 60-minute areas, keep the HashMap iteration order.
        Iterable<Pair<Integer, Integer>> sortedEntries = CollectionsKt.sortedWith(entries, new IntValueComparator<>());
        List<Pair<Integer, Float>> activityEntities = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedEntries, 10));
        for (Pair<Integer, Integer> entry : sortedEntries) {
            int areaId = entry.getFirst();
            Float next = 0f;
            float[] scores = this.scores;
            if (scores != null && areaId >= 0 && areaId <= ArraysKt.getLastIndex(scores)) {
                next = scores[areaId];
            }
            activityEntities.add(new Pair<>(areaId, next));
        }
        Collection<Pair<Integer, Float>> lowEntities = new ArrayList<>();
        for (Pair<Integer, Float> activityEntity : activityEntities) {
            int areaId = activityEntity.getFirst();
            float areaScore = activityEntity.getSecond();
            if (areaId != ActivityKind.REST_SLEEP.id && areaScore <= lowLevel) {
                lowEntities.add(activityEntity);
            }
        }
        Iterable<Pair<Integer, Float>> iterable = lowEntities;
        Collection<String> titles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Pair<Integer, Float> lowEntity : iterable) {
            titles.add(ActivityKind.Companion.fromId(lowEntity.getFirst()).getName(context));
        }
        List<String> titleList = (List<String>) titles;
        // A limit of zero or less returns every match; a positive limit returns a subList view of
        // the first limit titles.
        if (limit > 0) {
            if (titleList.size() > limit) {
                return titleList.subList(0, limit);
            }
        }
        return titleList;
    }

    /**
     * Returns names of non-rest areas whose target is only partly met, least met first, measuring
     * each as its score over its target in seconds.
     */
    public final List<String> getPartialAreaTitles(Context context, int limit) {
        Intrinsics.checkNotNullParameter((Object) context, "context");
        Map<Integer, Integer> minutesByArea = targetMinutes;
        Collection<Pair<Integer, Float>> ratios = new ArrayList<>(minutesByArea.size());
        for (Map.Entry<Integer, Integer> next : minutesByArea.entrySet()) {
            int areaId = next.getKey();
            int minutes = next.getValue();
            // Rounds the ratio to a whole percent. HEALTH at scale 1 has a target of 45 × 60 =
            // 2700, so a score of 1350 gives rint(50.0) / 100 = 0.5; missing scores count as 0.
            Float roundedPercent = (float) Math.rint(100 * (this.scores != null && areaId >= 0 && areaId <= ArraysKt.getLastIndex(this.scores) ? this.scores[areaId] : 0.0f) / (minutes * 60 * this.scale));
            ratios.add(new Pair<>(areaId, roundedPercent / 100));
        }
        ArrayList<Pair<Integer, Float>> partial = new ArrayList<>();
        for (Pair<Integer, Float> ratioEntry : ratios) {
            int entryAreaId = ratioEntry.getFirst();
            float ratio = ratioEntry.getSecond();
            // The strict bounds drop untouched and completed areas, and rounding matters here:
            // 2690 of 2700 gives rint(99.63) = 100, a ratio of 1.0, so it is excluded. Ratios
            // under 0.005 round to 0, and a zero scale gives NaN or infinity; both fail these
            // tests too.
            if (entryAreaId != ActivityKind.REST_SLEEP.id && ratio < 1.0f && ratio > 0.0f) {
                partial.add(ratioEntry);
            }
        }
        Iterable<Pair<Integer, Float>> sortedPartial = CollectionsKt.sortedWith(partial, new FloatValueComparator<>());
        Collection<String> titles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedPartial, 10));
        for (Pair<Integer, Float> partialEntry : sortedPartial) {
            titles.add(ActivityKind.Companion.fromId(partialEntry.getFirst()).getName(context));
        }
        List<String> titleList = (List<String>) titles;
        if (limit > 0) {
            if (titleList.size() > limit) {
                return titleList.subList(0, limit);
            }
        }
        return titleList;
    }

    /**
     * Returns the score of each given kind in the given order. An id outside the scores array
     * throws ArrayIndexOutOfBoundsException, and a null scores array fails the not-null check.
     */
    public final float[] getAreaScores(ActivityKind[] dateQuantity) {
        Intrinsics.checkNotNullParameter((Object) dateQuantity, "areas");
        float[] initialValue = new float[dateQuantity.length];
        if (initialValue.length > 0) {
            int outQuantity = 0;
            do {
                ++outQuantity;
                initialValue[outQuantity - 1] = 0.0f;
            } while (outQuantity < initialValue.length);
        }
        if (initialValue.length > 0) {
            int totalQuantity = 0;
            do {
                ++totalQuantity;
                float[] activityScoreUnselected = this.scores;
                Intrinsics.checkNotNull((Object) activityScoreUnselected);
                initialValue[totalQuantity - 1] = activityScoreUnselected[dateQuantity[totalQuantity - 1].id];
            } while (totalQuantity < initialValue.length);
        }
        return initialValue;
    }

    /**
     * Reads in writeToParcel's order: the float array, then scale, then level. Changing one side
     * without the other corrupts the fields.
     */
    public LifeWheel(Parcel src) {
        Intrinsics.checkNotNullParameter((Object) src, "src");
        this.scores = src.createFloatArray();
        this.scale = src.readInt();
        this.level = src.readInt();
    }

    /**
     * Returns a percentage of maxPoints, rounded to the nearest integer.
     */
    public final int computeScore() {
        // On failure the points gathered so far are still returned.
        float points = 0.0f;
        try {
            int areasMet = 0;
            int bonusPoints = 20 + 20;
            // With 8 areas, 20 × 8 + 50 + 40 = 250. This equals the most points that can be
            // earned: 160 per-area, 50 from the areas-met bonus, 20 for career and 20 for
            // overload.
            int maxPoints = 20 * this.getAreaCount() + 50 + bonusPoints;
            int nextAreaId = 1;
            int areaCount = this.getAreaCount();
            if (nextAreaId <= areaCount) {
                while (true) {
                    // Walks ids 1 through getAreaCount(). Each id must be a targetMinutes key, or
                    // unboxing the null lookup throws and the catch below takes over.
                    int areaId = nextAreaId++;
                    int score = (int) this.getScore(areaId);
                    int target = targetMinutes.get(areaId);
                    int scale = this.scale;
                    target = target * 60 * scale;
                    if (score >= target) {
                        points += 20;
                        areasMet++;
                    } else {
                        // Partial credit is proportional to the target: 1350 of 2700 seconds earns
                        // 1350 × 20 / 2700 = 10 points.
                        points += (float) (score * 20) / target;
                    }
                    if (areaId == areaCount) {
                        break;
                    }
                }
            }
            if (areasMet >= 4) {
                // A bonus of 30 plus up to 20 more, scaled by the areas met beyond four: 6 of 8
                // met gives 20 × 2 / 4 + 30 = 40.
                points += 20 * 1.0f * (areasMet - 4) / (this.getAreaCount() - 4) + 30;
            }
            // Career earns 20 only when it lies above its target and at or below the
            // 10-hour-per-unit cap.
            if (this.isCareerOverTarget()) {
                if (!this.isCareerOverCap()) {
                    points += 20;
                }
            }
            if (this.isOverloaded()) {
                points += 20;
            }
            // Example: all eight targets met and career in range give 160 + 50 + 20 = 230, and
            // rint(100 × 230 / 250) = 92.
            points = (float) Math.rint(100 * points / maxPoints);
        }
        catch (Exception e) {
            // Points returned after a failure have not gone through the percentage step, so they
            // are a raw sum.
            ErrorLogger.logError(e, "scoreBalance: ", WorkLifeUtils.INSTANCE, "WLBalance.LWheel");
        }
        return (int) points;
    }

    /**
     * Counts areas from index 1 whose score, truncated to int, is positive, so a score of 0.9 does
     * not count.
     */
    public final int countActiveAreas() {
        float[] scores = this.scores;
        Intrinsics.checkNotNull(scores);
        int i = 1;
        int n = scores.length;
        int activeCount = 0;
        int b = i;
        if (1 < n) {
            while (true) {
                b = i + 1;
                float[] cachePath = this.scores;
                Intrinsics.checkNotNull(cachePath);
                if ((int) cachePath[i] > 0) {
                    ++activeCount;
                }
                if (b >= n) {
                    break;
                }
                i = b;
            }
        }
        return activeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Number of distinct ids in targetMinutes; computeScore uses it both for the loop bound and
     * for maxPoints.
     */
    public final int getAreaCount() {
        return targetMinutes.size();
    }

    /**
     * Sums the int part of each positive score from index 1, truncating per area. Scores of 1.7
     * and 2.6 give 1 + 2 = 3, whereas getTotalTime rounds the whole sum of 4.3 to 4; negative
     * scores are skipped here but counted there.
     */
    public final int sumTotalMinutes() {
        float[] scores = this.scores;
        Intrinsics.checkNotNull(scores);
        int n = scores.length;
        int total = 0;
        if (1 < n) {
            int endEpisodeIndex = 1;
            do {
                int totalAudioDurationMinutes = endEpisodeIndex + 1;
                float[] arrInt = this.scores;
                Intrinsics.checkNotNull(arrInt);
                int n2 = (int) arrInt[endEpisodeIndex];
                if (n2 > 0) {
                    float[] totalSQuicTime = this.scores;
                    Intrinsics.checkNotNull(totalSQuicTime);
                    total += (int) totalSQuicTime[endEpisodeIndex];
                }
                if (totalAudioDurationMinutes >= n) break;
                endEpisodeIndex = totalAudioDurationMinutes;
            } while (true);
        }
        return total;
    }

    /**
     * Returns the raw score for an ActivityKind id, with no range check beyond the array's own.
     */
    public final float getScore(int n) {
        float[] scoresArray = this.scores;
        Intrinsics.checkNotNull(scoresArray);
        return scoresArray[n];
    }

    /**
     * The field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int n) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeFloatArray(this.scores);
        parcel.writeInt(this.scale);
        parcel.writeInt(this.level);
    }

    static {
        // Minutes per scale unit for each area. REST_SLEEP's 420 takes part in computeScore but is
        // filtered out of both title lists.
        targetMinutes = new HashMap<Integer, Integer>() {
            {
                put(ActivityKind.HEALTH.id, 45);
                put(ActivityKind.FUN_HOBBIES.id, 30);
                put(ActivityKind.PERSONAL_GROWTH.id, 60);
                put(ActivityKind.CONTRIBUTION_TO_SOCIETY.id, 30);
                put(ActivityKind.CAREER.id, 240);
                put(ActivityKind.FAMILY_RELATIONSHIPS.id, 60);
                put(ActivityKind.FRIENDS_SOCIAL_LIFE.id, 30);
                put(ActivityKind.REST_SLEEP.id, 420);
            }

            // These overrides answer false for non-Integer arguments without consulting the map.
            @Override
            public final boolean containsKey(Object object) {
                if (object instanceof Integer) {
                    return super.containsKey(object);
                }
                return false;
            }

            @Override
            public final boolean containsValue(Object object) {
                if (object instanceof Integer) {
                    return super.containsValue(object);
                }
                return false;
            }

            @Override
            public final boolean remove(Object object, Object object2) {
                if (object instanceof Integer) {
                    if (object2 instanceof Integer) {
                        return super.remove(object, object2);
                    }
                    return false;
                }
                return false;
            }
        };
    }

    /** The time tracked in all areas together, in the unit of the scores (seconds). */
    public final int getTotalTime() {
        float total = 0f;
        // Starts at index 1 like the other totals but, unlike them, has no null check on scores.
        for (int i = 1; i < scores.length; i++) total += scores[i];
        return Math.round(total);
    }
}
