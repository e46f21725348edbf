package androidx.recyclerview.widget;

import android.view.View;

import androidx.constraintlayout.solver.SolverVariable;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewCompat$Api21Impl;

import de.velveza.adaptkey.credential.CredentialEntry;
import de.velveza.adaptkey.dictionary.LearnedWordEntry;
import de.velveza.adaptkey.dictionary.PartOfSpeech;
import de.velveza.adaptkey.dictionary.WordEntry;
import de.velveza.adaptkey.glide.GlideCandidate;
import de.velveza.adaptkey.suggestion.Suggestion;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Pair;
import kotlin.ResultKt;

/* Shared comparator; $r8$classId selects which ordering is applied. */
public final class GapWorker$1 implements Comparator {
    /**
     * Fixed at construction; compare switches on it, and any value not listed, negatives included,
     * falls to the Pair ordering in the default branch.
     */
    public final int $r8$classId;

    public GapWorker$1(int i) {
        this.$r8$classId = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int intValue;
        View view;
        switch (this.$r8$classId) {
            case 0:
                GapWorker$Task task = (GapWorker$Task) obj;
                GapWorker$Task otherTask = (GapWorker$Task) obj2;
                RecyclerView recyclerView = task.view;
                // Tasks with a view come first, then immediate ones, then by velocity and distance
                if ((recyclerView == null) != (otherTask.view == null)) {
                    if (recyclerView == null) {
                        return 1;
                    }
                    return -1;
                }
                boolean immediate = task.immediate;
                if (immediate != otherTask.immediate) {
                    return immediate ? -1 : 1;
                }
                // Other minus this puts faster tasks first: velocities 5 and 2 give -3, so the
                // task with 5 sorts ahead.
                int velocityDiff = otherTask.viewVelocity - task.viewVelocity;
                if (velocityDiff != 0) {
                    return velocityDiff;
                }
                // This minus other puts nearer items first; equal distances leave the tasks tied.
                int distanceDiff = task.distanceToItem - otherTask.distanceToItem;
                if (distanceDiff == 0) {
                    return 0;
                }
                return distanceDiff;
            case 1:
                // Ascending by id.
                return ((SolverVariable) obj).id - ((SolverVariable) obj2).id;
            case 2:
                View view2 = (View) obj;
                View view3 = (View) obj2;
                WeakHashMap weakHashMap = ViewCompat.sViewPropertyAnimatorMap;
                // Higher Z sorts first and equal Z ties; if either Z is NaN both tests fail and
                // the result stays 1.
                float z = ViewCompat$Api21Impl.getZ(view2);
                int result = 1;
                float z2 = ViewCompat$Api21Impl.getZ(view3);
                if (z > z2) {
                    result = -1;
                } else if (z >= z2) {
                    result = 0;
                }
                return result;
            case 3:
                // Ascending by top edge, so views higher on screen come first.
                int top = ((View) obj).getTop();
                view = (View) obj2;
                intValue = view.getTop();
                return top - intValue;
            case 4:
                // Passing obj2 before obj reverses the order compareValues gives, so here and in
                // the other swapped cases larger values, frequencies, scores, lengths and
                // lastTouched times sort first.
                return ResultKt.compareValues((Comparable) ((Map.Entry) obj2).getValue(), (Comparable) ((Map.Entry) obj).getValue());
            case 5:
                return ResultKt.compareValues(((CredentialEntry) obj2).frequency, ((CredentialEntry) obj).frequency);
            case 6:
                // The cast is fixed, so an entry whose value is not a Double throws
                // ClassCastException; the Long cases behave the same way.
                return ResultKt.compareValues((Double) ((Map.Entry) obj2).getValue(), (Double) ((Map.Entry) obj).getValue());
            case 7:
                return ResultKt.compareValues(((Suggestion) obj2).score, ((Suggestion) obj).score);
            case 8:
                // Not swapped: parts of speech keep their declaration order, as in case 14.
                return ResultKt.compareValues(((PartOfSpeech) obj).ordinal(), ((PartOfSpeech) obj2).ordinal());
            case 9:
                return ResultKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 10:
                return ResultKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 11:
                return ResultKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 12:
                return ResultKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 13:
                return ResultKt.compareValues(((WordEntry) obj2).frequency, ((WordEntry) obj).frequency);
            case 14:
                return ResultKt.compareValues(((PartOfSpeech) obj).ordinal(), ((PartOfSpeech) obj2).ordinal());
            case 15:
                return ResultKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 16:
                return ResultKt.compareValues((Long) ((Map.Entry) obj2).getValue(), (Long) ((Map.Entry) obj).getValue());
            case 17:
                return ResultKt.compareValues(((WordEntry) obj2).frequency, ((WordEntry) obj).frequency);
            case 18:
                return ResultKt.compareValues(((GlideCandidate) obj2).score, ((GlideCandidate) obj).score);
            case 19:
                return ResultKt.compareValues(((String) obj2).length(), ((String) obj).length());
            case 20:
                return ResultKt.compareValues(((LearnedWordEntry) obj2).lastTouched, ((LearnedWordEntry) obj).lastTouched);
            case 21:
                return ResultKt.compareValues((Double) ((Pair) obj2).second, (Double) ((Pair) obj).second);
            default:
                return ResultKt.compareValues((Double) ((Pair) obj2).second, (Double) ((Pair) obj).second);
        }
    }
}
