#!/usr/bin/python3
"""Build the Tier-3 test model and tokenizer (Debian python3-onnx).

The model has OnnxCausalLmSession's inputs and outputs but no weights: the next token is a fixed
table lookup of each input token (logits one-hot at table[token]), and present.i.* echo the past
inputs. tokenizer.json is a byte-level BPE with the 256 byte tokens, <|endoftext|>, one merge
("h o") and whole-answer tokens, so "... ho" decodes "use hold hi" and "... =" the family answer.
Usage: make_tier3_test_model.py OUTDIR
"""
import json
import os
import sys
import onnx
from onnx import TensorProto, helper

out = sys.argv[1] if len(sys.argv) > 1 else "."
bs = list(range(33, 127)) + list(range(161, 173)) + list(range(174, 256))
cs = bs[:]
for b in range(256):
    if b not in bs:
        bs.append(b)
        cs.append(256 + len(cs) - 188)
byte_char = {b: chr(c) for b, c in zip(bs, cs)}


def byte_level(text):
    return "".join(byte_char[b] for b in text.encode("utf-8"))


vocab = {byte_char[b]: b for b in range(256)}
EOT = 256
extra = ["ho", "use", byte_level(" hold"), byte_level(" hi"),
         byte_level(" Haus\nWORTART = Substantiv\nFORMEN = Haus, Hauses, H\u00e4user, Hausx\n")]
for i, tok in enumerate(extra):
    vocab[tok] = EOT + 1 + i
size = EOT + 1 + len(extra)
table = [EOT] * size
ho, use, hold, hi, family = (vocab[t] for t in extra)
table[ho], table[use], table[hold], table[hi] = use, hold, hi, EOT
table[vocab["="]], table[family] = family, EOT

tokenizer = {"added_tokens": [{"id": EOT, "content": "<|endoftext|>", "special": True}],
             "model": {"type": "BPE", "vocab": vocab, "merges": ["h o"]}}
with open(os.path.join(out, "tokenizer.json"), "w", encoding="utf-8") as f:
    json.dump(tokenizer, f, ensure_ascii=False)

layers, kv = 32, [1, 5, "past", 64]
inputs = [helper.make_tensor_value_info("input_ids", TensorProto.INT64, [1, "seq"]),
          helper.make_tensor_value_info("attention_mask", TensorProto.INT64, [1, "all"])]
outputs = [helper.make_tensor_value_info("logits", TensorProto.FLOAT16, [1, "seq", size])]
nodes = [helper.make_node("Gather", ["table", "input_ids"], ["next"]),
         helper.make_node("Unsqueeze", ["next", "last_axis"], ["next3"]),
         helper.make_node("Range", ["zero", "size", "one"], ["ids"]),
         helper.make_node("Equal", ["next3", "ids"], ["hot"]),
         helper.make_node("Cast", ["hot"], ["logits"], to=TensorProto.FLOAT16)]
for i in range(layers):
    for part in ("key", "value"):
        inputs.append(helper.make_tensor_value_info(f"past_key_values.{i}.{part}", TensorProto.FLOAT16, kv))
        outputs.append(helper.make_tensor_value_info(f"present.{i}.{part}", TensorProto.FLOAT16, kv))
        nodes.append(helper.make_node("Identity", [f"past_key_values.{i}.{part}"], [f"present.{i}.{part}"]))
consts = [helper.make_tensor("table", TensorProto.INT64, [size], table),
          helper.make_tensor("last_axis", TensorProto.INT64, [1], [-1]),
          helper.make_tensor("zero", TensorProto.INT64, [], [0]),
          helper.make_tensor("size", TensorProto.INT64, [], [size]),
          helper.make_tensor("one", TensorProto.INT64, [], [1])]
graph = helper.make_graph(nodes, "tier3-test", inputs, outputs, consts)
model = helper.make_model(graph, producer_name="adaptkey-tools", opset_imports=[helper.make_opsetid("", 13)])
model.ir_version = 8
onnx.checker.check_model(model)
onnx.save(model, os.path.join(out, "model.onnx"))
print("onnx", onnx.__version__, "vocab", size, "->", out)
