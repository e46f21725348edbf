#!/usr/bin/env python3
"""Writes the keyboard's placeholder sounds into src/main/res/raw: plain sine tones, generated.

click.wav: 30 ms at 1 kHz; accept.wav: 60 ms at 1.5 kHz. 16-bit mono, 22050 Hz, 5 ms fade in/out.
Run from the project root: python3 tools/make_tones.py
"""
import math
import struct
import wave

RATE = 22050


def tone(path, freq, ms, volume=0.4):
    n = RATE * ms // 1000
    fade = RATE * 5 // 1000
    frames = bytearray()
    for i in range(n):
        envelope = min(1.0, i / fade, (n - 1 - i) / fade)
        frames += struct.pack("<h", int(32767 * volume * envelope * math.sin(2 * math.pi * freq * i / RATE)))
    with wave.open(path, "wb") as out:
        out.setnchannels(1)
        out.setsampwidth(2)
        out.setframerate(RATE)
        out.writeframes(bytes(frames))


tone("src/main/res/raw/click.wav", 1000, 30)
tone("src/main/res/raw/accept.wav", 1500, 60)
