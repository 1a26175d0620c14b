#!/usr/bin/env bash
# Compiles every source but the other copies (the first part of scripts/excluded-sources.txt) and
# prints the compiler's errors grouped by folder. Outside CI; its own build folder (target-all).
# Usage: bash scripts/compile-all.sh [build folder]
cd "$(dirname "$0")/.." || exit 1
T=${1:-target-all}
mvn -B -q compile -Dou7.sources=all -Dou7.target="$T" > "$T.log" 2>&1
grep -E '^\[ERROR\] (/|e: )' "$T.log" | sed -e "s#$PWD/$T/compile-src/#src/main/java/#" -e 's#^\[ERROR\] ##' |
  awk '{ f = $1; sub(/:$/, "", f); d = f; sub(/\/[^\/]*$/, "", d); n[d]++; l[d] = l[d] "  " $0 "\n" }
       END { for (d in n) printf "== %s (%d)\n%s", d, n[d], l[d] }' | sort -s -t'(' -k1,1 | awk '1'
echo "errors: $(grep -cE '^\[ERROR\] (/|e: )' "$T.log")   (full log: $T.log)"
