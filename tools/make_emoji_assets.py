#!/usr/bin/env python3
"""Writes the emoji panel's data into src/main/assets/emoji from Debian's Unicode packages.

Needs `apt-get install unicode-data unicode-cldr-core`. From emoji-test.txt (CLDR order) it takes,
per subgroup, the first four fully-qualified emojis of one code point (an emoji presentation
selector allowed) from Emoji 13.1 or older (what Android 12 draws), leaving out the Component group.
- emoji.tsv: `group<TAB>emoji emoji ...`, one line per group, in file order.
- keywords.tsv: `emoji<TAB>word word ...`: the lowercase words of the emoji's English CLDR
  annotations (annotations/en.xml, keywords and name; the emoji-test name where CLDR has none).
Run from the project root: python3 tools/make_emoji_assets.py
"""
import html
import re

EMOJI_TEST = "/usr/share/unicode/emoji/emoji-test.txt"
CLDR = "/usr/share/unicode/cldr/common/annotations/en.xml"
PER_SUBGROUP = 4

annotations = {}
for cp, kind, text in re.findall(r'<annotation cp="([^"]+)"( type="tts")?>([^<]*)</annotation>', open(CLDR, encoding="utf-8").read()):
    annotations.setdefault(html.unescape(cp), []).extend(html.unescape(text).split("|"))

groups, keywords = {}, {}
group, taken = None, 0
for line in open(EMOJI_TEST, encoding="utf-8"):
    if line.startswith("# group: "):
        group = line[9:].strip()
    elif line.startswith("# subgroup: "):
        taken = 0
    elif "; fully-qualified" in line and group != "Component" and taken < PER_SUBGROUP:
        points = [p for p in line.split(";")[0].split() if p != "FE0F"]
        emoji, version = line.split("# ")[1].split(" ")[:2]
        if len(points) != 1 or float(version[1:]) > 13.1:
            continue
        name = line.split("# ")[1].split(" ", 2)[2].strip()
        words = []
        for phrase in annotations.get(chr(int(points[0], 16)), [name]):
            for word in re.split(r"[\s:]+", phrase.lower()):
                if word and word not in words:
                    words.append(word)
        groups.setdefault(group, []).append(emoji)
        keywords[emoji] = words
        taken += 1

with open("src/main/assets/emoji/emoji.tsv", "w", encoding="utf-8") as out:
    for name, emojis in groups.items():
        out.write(name + "\t" + " ".join(emojis) + "\n")
with open("src/main/assets/emoji/keywords.tsv", "w", encoding="utf-8") as out:
    for emoji, words in keywords.items():
        out.write(emoji + "\t" + " ".join(words) + "\n")
