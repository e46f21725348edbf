package kotlin.sequences;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.collections.AbstractCollection$toString$1;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class SequencesKt extends SequencesKt__SequencesJVMKt {
    public static Sequence constrainOnce(Sequence sequence) {
        // Wrapping only once means a second pass over the result fails instead of repeating work.
        return sequence instanceof ConstrainedOnceSequence ? sequence : new ConstrainedOnceSequence(sequence);
    }

    public static Sequence generateSequence(Function0 function0) {
        // Each value comes from function0, and the sequence ends at its first null.
        return constrainOnce(new GeneratorSequence(function0, new AbstractCollection$toString$1(1, function0), 0));
    }

    public static FilteringSequence mapNotNull(Sequence sequence, Function1 function1) {
        // The mapping runs first, and any null it returns is dropped.
        GeneratorSequence generatorSequence = new GeneratorSequence(sequence, function1, 1);
        SequencesKt___SequencesKt$filterNotNull$1 sequencesKt___SequencesKt$filterNotNull$1 = SequencesKt___SequencesKt$filterNotNull$1.INSTANCE;
        return new FilteringSequence(generatorSequence, false, sequencesKt___SequencesKt$filterNotNull$1);
    }

    /**
     * Empty input gives the shared EmptySet, and one element skips the LinkedHashSet. Otherwise
     * duplicates are dropped and first-seen order is kept.
     */
    public static Set toSet(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptySet.INSTANCE;
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return ResultKt.setOf(next);
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        linkedHashSet.add(next);
        while (it.hasNext()) {
            linkedHashSet.add(it.next());
        }
        return linkedHashSet;
    }
}
