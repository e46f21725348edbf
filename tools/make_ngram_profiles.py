#!/usr/bin/env python3
"""Makes src/main/assets/ngram_profiles.tsv, the character n-gram profiles of language detection.

    apt-get install -y fortunes fortunes-de fortunes-es fortunes-it fortunes-br fortunes-pl debian-faq-fr
    python3 tools/make_ngram_profiles.py

Per language the text of one Debian package (fortune cookies; for French, whose fortunes Debian
no longer ships, the plain-text Debian FAQ) is cut into cookies or paragraphs and counted the way
CharNgrams.rankedProfile counts a sample: lowercased letters, any run of other characters one
space, a space at both ends, all 2- and 3-grams. The 400 most frequent grams are written as
`code<TAB>gram`, most frequent first, ties by the gram. Output is the same on every run.
"""
import collections
import gzip
import os
import re
import subprocess

TOP = 400
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "ngram_profiles.tsv")
SOURCES = [("en", "fortunes"), ("de", "fortunes-de"), ("fr", "debian-faq-fr"), ("es", "fortunes-es"),
           ("it", "fortunes-it"), ("pt", "fortunes-br"), ("pl", "fortunes-pl")]


def texts(package):
    """The cookies (or paragraphs) of the package's text files; attribution lines left out."""
    files = subprocess.check_output(["dpkg", "-L", package], text=True).split("\n")
    for path in sorted(files):
        name = os.path.basename(path)
        if not os.path.isfile(path) or os.path.islink(path) or name in ("art", "ascii-art", "asciiart"):
            continue
        if path.endswith(".fr.txt.gz"):
            with gzip.open(path, "rt", encoding="utf-8") as f:
                yield from f.read().split("\n\n")
        elif "/games/fortunes/" in path and not name.endswith((".dat", ".u8")) and "/off/" not in path:
            with open(path, encoding="utf-8", errors="replace") as f:
                for cookie in f.read().split("\n%\n"):
                    yield "\n".join(l for l in cookie.split("\n") if not l.strip().startswith("--"))


def count(text, counts):
    letters = " ".join("".join(c if c.isalpha() else " " for c in text.lower()).split())
    if letters:
        padded = f" {letters} "
        for n in (2, 3):
            for i in range(len(padded) - n + 1):
                counts[padded[i:i + n]] += 1


def main():
    with open(OUT, "w", encoding="utf-8") as out:
        for code, package in SOURCES:
            counts = collections.Counter()
            for text in texts(package):
                count(text, counts)
            for gram, _ in sorted(counts.items(), key=lambda kv: (-kv[1], kv[0]))[:TOP]:
                out.write(f"{code}\t{gram}\n")


if __name__ == "__main__":
    main()
