#!/usr/bin/env python3
"""Makes the bundled English data in src/main/assets/en/ from Debian packages.

    apt-get install -y fortunes wordnet-base wamerican
    python3 tools/make_english_dictionary.py

Corpus: the fortune cookies of `fortunes` (/usr/share/games/fortunes) and the example sentences
of WordNet's glosses (`wordnet-base`, /usr/share/wordnet/data.*). Only tokens that the word list
of `wamerican` (/usr/share/dict/american-english) or WordNet knows are kept.

- dict.tsv: the most frequent words, `word<TAB>count<TAB>POS,POS<TAB>lemma`. The count is the
  corpus count per ten million tokens; the spelling is the one most used inside sentences.
  Parts of speech come from WordNet where its sense-tagged counts make one clear (adverbs are
  OTHER), and from a short list of English function words; the lemma is WordNet's base form
  (its exception lists and detachment rules) when every reading gives the same one.
- bigram.tsv: the most frequent pairs of those words inside a clause, `first<TAB>second<TAB>count`.
- abbreviations.tsv: short fortune tokens that mostly end in a period (Mr., etc., e.g.).
- diacritics.tsv / hints.tsv: the accented letters of the wamerican words (café, naïve, ...),
  per base letter, most used first; hints.tsv gives the keys their most used accent and blanks
  the German defaults (ä ö ü ß) that English does not use.
"""
import collections
import os
import re
import subprocess
import unicodedata

WORDNET_DIR = "/usr/share/wordnet"
FORTUNES = "/usr/share/games/fortunes"
WORDS = "/usr/share/dict/american-english"
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "en")
N_WORDS, N_BIGRAMS, PER = 3000, 1500, 10_000_000

PREPOSITIONS = set("""about above across after against along among around at before behind below
beneath beside between beyond by during except for from in inside into near of off on onto
outside over past since through throughout till to toward towards under until upon with within
without""".split())
FUNCTION_WORDS = set("""a an the and or but nor if that this these those it its he him his she
her hers they them their theirs we us our ours you your yours i me my mine who whom whose which
what whatever whoever when where why how not no so as than then there here yes each every
either neither both some any all many much few more most such own other another one none
nothing something anything everything someone anyone everyone somebody anybody nobody
because although unless whether though while myself yourself himself
herself itself oneself ourselves themselves others everybody oh ah hey uh yeah okay""".split())
MODALS = set("can could will would shall should may might must".split())
TOKEN = re.compile(r"[A-Za-z]+(?:'[A-Za-z]+)*")
RULES = {"n": [("s", ""), ("ses", "s"), ("xes", "x"), ("zes", "z"), ("ches", "ch"), ("shes", "sh"),
               ("men", "man"), ("ies", "y")],
         "v": [("s", ""), ("ies", "y"), ("es", "e"), ("es", ""), ("ed", "e"), ("ed", ""),
               ("ing", "e"), ("ing", "")],
         "a": [("er", ""), ("est", ""), ("er", "e"), ("est", "e")]}


def fortune_files():
    """The English cookie files of `fortunes` and `fortunes-min` (other languages' packages share the folder)."""
    listed = subprocess.run(["dpkg", "-L", "fortunes", "fortunes-min"], capture_output=True, text=True).stdout.split()
    return sorted(p for p in listed if os.path.dirname(p) == FORTUNES and "." not in os.path.basename(p)
                  and os.path.isfile(p) and not os.path.islink(p) and os.path.basename(p) != "ascii-art")


def corpus():
    """Yields clauses (lists of tokens, in their casing)."""
    texts = []
    for path in fortune_files():
        with open(path, encoding="utf-8", errors="replace") as f:
            # Attribution lines ("-- Larry Wall in ...") are names, not prose.
            texts += [" ".join(l for l in r.split("\n") if not l.strip().startswith("--"))
                      for r in f.read().split("\n%\n")]
    for pos in ("noun", "verb", "adj", "adv"):
        with open(f"{WORDNET_DIR}/data.{pos}", encoding="latin-1") as f:
            for line in f:
                if not line.startswith(" ") and " | " in line:
                    texts += re.findall(r'"([^"]+)"', line.split(" | ", 1)[1])
    for text in texts:
        for clause in re.split(r"[.!?,;:()\"]+(?=\s|$)|\s--\s|\s-\s|[,;:()\"]|\s'|'\s", text):
            tokens = TOKEN.findall(clause)
            if tokens:
                yield tokens


def wordnet():
    """Weight per (lemma, pos): the sense-tagged uses of cntlist.rev plus a hundredth per sense
    of the index files; base forms of the exception lists; capitalised nouns of data.noun."""
    weight, exc, capital = {}, collections.defaultdict(set), set()
    for pos, name in (("n", "noun"), ("v", "verb"), ("a", "adj"), ("r", "adv")):
        with open(f"{WORDNET_DIR}/index.{name}", encoding="latin-1") as f:
            for line in f:
                if line.startswith(" "):
                    continue
                field = line.split()
                weight[(field[0], pos)] = int(field[2]) / 100
        if pos != "r":
            with open(f"{WORDNET_DIR}/{name}.exc", encoding="latin-1") as f:
                for line in f:
                    word, *bases = line.split()
                    exc[(word, pos)].update(b for b in bases if b != word)
    with open(f"{WORDNET_DIR}/cntlist.rev", encoding="latin-1") as f:
        for line in f:
            key, _, tagged = line.split()
            lemma, sense = key.split("%")
            pos = " nvara"[int(sense[0])]  # synset types 1-5: noun, verb, adj, adverb, satellite adj
            if (lemma, pos) in weight:
                weight[(lemma, pos)] += int(tagged)
    with open(f"{WORDNET_DIR}/data.noun", encoding="latin-1") as f:
        for line in f:
            if not line.startswith(" "):
                field = line.split()
                capital.update(w for w in field[4:4 + 2 * int(field[3], 16):2] if w[0].isupper())
    return weight, exc, capital


def readings(word, weight, exc):
    """(pos, base, weight) for every WordNet reading of a lowercase word."""
    out = []
    for pos in ("n", "v", "a", "r"):
        bases = set(exc.get((word, pos), ()))
        if (word, pos) in weight:
            bases.add(word)
        for suffix, ending in RULES.get(pos, []):
            if word.endswith(suffix) and (word[:-len(suffix)] + ending, pos) in weight:
                bases.add(word[:-len(suffix)] + ending)
        out += [(pos, b, weight.get((b, pos), 0)) for b in bases if (b, pos) in weight]
    return out


def tags(word, spelling, weight, exc, capital):
    """Parts of speech and lemma of a word, where clear."""
    if "'" in word:
        return set(), ""
    if word in FUNCTION_WORDS:
        return ({"PREPOSITION"} if word in PREPOSITIONS else {"OTHER"}), ""
    found = readings(word, weight, exc)
    total = sum(w for _, _, w in found)
    clear = [(p, b) for p, b, w in found if total and w >= 0.2 * total]
    names = {"n": "NOUN", "v": "VERB", "a": "ADJECTIVE", "r": "OTHER"}
    pos = {names[p] for p, _ in clear}
    if word in PREPOSITIONS:
        pos = (pos - {"NOUN"}) | {"PREPOSITION"}
    if word in MODALS:
        pos = {"VERB"}
    if spelling[0].isupper() and spelling != "I" and ("NOUN" in pos or spelling in capital or not pos):
        pos = (pos - {"NOUN"}) | {"PROPER_NOUN"}
    bases = {b for _, b in clear}
    lemma = bases.pop() if len(bases) == 1 and word not in bases and word not in MODALS else ""
    return pos, lemma


def main():
    known = set()
    with open(WORDS, encoding="utf-8") as f:
        known.update(line.strip() for line in f)
    weight, exc, capital = wordnet()
    counts, pairs, total = collections.Counter(), collections.Counter(), 0
    inner = collections.defaultdict(collections.Counter)  # spellings seen after a clause's start
    for tokens in corpus():
        total += len(tokens)
        for i, token in enumerate(tokens):
            counts[token.lower()] += 1
            if i:
                inner[token.lower()][token] += 1
        pairs.update(zip((t.lower() for t in tokens), (t.lower() for t in tokens[1:])))

    def spelling(word):
        best = inner[word].most_common(1)
        return best[0][0] if best else word

    def is_word(word):
        s = spelling(word)
        if len(word) == 1 and s not in ("a", "I"):
            return False
        return s in known or word in known

    words = [w for w, _ in counts.most_common() if is_word(w)][:N_WORDS]
    chosen = set(words)
    scale = PER / total
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "dict.tsv"), "w", encoding="utf-8") as f:
        for word in words:
            s = spelling(word)
            pos, lemma = tags(word, s, weight, exc, capital)
            f.write(f"{s}\t{round(counts[word] * scale)}\t{','.join(sorted(pos))}\t{lemma}".rstrip("\t") + "\n")
    with open(os.path.join(OUT, "bigram.tsv"), "w", encoding="utf-8") as f:
        top = [(p, c) for p, c in pairs.most_common() if p[0] in chosen and p[1] in chosen and c >= 3]
        for (a, b), c in top[:N_BIGRAMS]:
            f.write(f"{spelling(a)}\t{spelling(b)}\t{round(c * scale)}\n")

    # Abbreviations: tokens of up to four letters (or dotted letters) that carry a period at least
    # four times and in three of four uses, less plain lowercase words at a sentence end.
    dotted, plain = collections.Counter(), collections.Counter()
    for path in fortune_files():
        with open(path, encoding="utf-8", errors="replace") as f:
            text = f.read()
        dotted.update(re.findall(r"(?<![\w.])((?:[A-Za-z]\.){2,}|[A-Za-z][a-z]{1,3}\.)(?=\s|\)|,)", text))
        plain.update(m + "." for m in re.findall(r"(?<![\w.])([A-Za-z][a-z]{1,3})(?![\w.'])", text))
    with open(os.path.join(OUT, "abbreviations.tsv"), "w", encoding="utf-8") as f:
        f.write("# English abbreviations ending in a period, one per line\n")
        for abbr, c in sorted(dotted.items()):
            stem = abbr[:-1]
            if c >= 4 and c >= 3 * plain[abbr] and not (stem.islower() and len(stem) >= 4 and stem in known):
                f.write(abbr + "\n")

    # Accented letters of the English word list, per base letter, most used first.
    accents = collections.defaultdict(collections.Counter)
    for word in sorted(known):
        for ch in word.lower():
            base = unicodedata.normalize("NFD", ch)[0]
            if ch != base and "a" <= base <= "z":
                accents[base][ch] += 1
    with open(os.path.join(OUT, "diacritics.tsv"), "w", encoding="utf-8") as f:
        f.write("# base letter<TAB>accented variants in English words, most used first\n")
        for base in sorted(accents):
            f.write(f"{base}\t{','.join(ch for ch, _ in accents[base].most_common())}\n")
    with open(os.path.join(OUT, "hints.tsv"), "w", encoding="utf-8") as f:
        hints = {b: [ch for ch, c in accents[b].most_common() if c >= 5 and ch not in "äöüß"][:1]
                 for b in sorted(set(accents) | set("aous"))}
        # A blank hint removes the German default; blank lines go first so trimming keeps their tab.
        for base in sorted(hints, key=lambda b: (bool(hints[b]), b)):
            if hints[base] or base in "aous":
                f.write(f"{base}\t{','.join(hints[base])}\n")


if __name__ == "__main__":
    main()
