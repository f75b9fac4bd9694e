#!/usr/bin/env bash
# Finds which files of src/main/java compile now and records the others in build/left-out.txt.
#
#   build/scan-left-out.sh          start from an empty list (try every file)
#   build/scan-left-out.sh --keep   start from the current list
#
# Each round runs the Kotlin + Java compile (mvn -o, AAR/aapt step skipped once done), takes
# every file under target/app-src that has an error, appends it with its first error message,
# and compiles again. javac errors show only once Kotlin passes, and leaving out a Java file can
# break Kotlin files, so rounds go on until the whole compile passes. Logs: target/scan/round-N.log
set -euo pipefail
cd "$(dirname "$0")/.."
list=build/left-out.txt
mkdir -p target/scan

header='# Files of src/main/java left out of the build: path<TAB>reason (path relative to src/main/java).
# Written by build/scan-left-out.sh; build/prepare.sh copies every other file to target/app-src.'
if [ "${1:-}" != --keep ]; then
  printf '%s\n' "$header" > "$list"
fi
touch "$list"

# First build (online if needed): dependencies, AARs, aapt.
if [ ! -f target/resources.ap_ ]; then
  mvn -B -q generate-sources
fi

round=0
while :; do
  round=$((round + 1))
  log=target/scan/round-$round.log
  start=$(date +%s)
  if mvn -B -o compile -Dprepare.skipRes=true > "$log" 2>&1; then
    echo "round $round: compile passes ($(( $(date +%s) - start )) s)"
    break
  fi
  # "[ERROR] <abs>/target/app-src/<path>: (l, c) msg", "[ERROR] file://<abs>/...<path>:l:c msg" (kotlinc)
  # or "...<path>:[l,c] msg" (kotlinc, javac);
  # javac's "symbol:" line after "cannot find symbol" is added to the reason.
  new=$(python3 - "$log" "$list" <<'EOF'
import re, sys
log, lst = sys.argv[1], sys.argv[2]
known = {l.split('\t')[0] for l in open(lst) if l.strip() and not l.startswith('#')}
pat = re.compile(r'^\[ERROR\] \S*/target/app-src/(\S+?\.(?:kt|java))(?::\s*\(\d+, \d+\)|:\[\d+,\d+\]|:\d+:\d+)\s+(.*)$')
first, lines = {}, open(log, errors='replace').read().splitlines()
for i, line in enumerate(lines):
    m = pat.match(line)
    if not m or m.group(1) in known or m.group(1) in first:
        continue
    msg = m.group(2).strip()
    if msg.startswith('cannot find symbol') and i + 1 < len(lines) and 'symbol:' in lines[i + 1]:
        msg += ': ' + lines[i + 1].split('symbol:', 1)[1].strip()
    first[m.group(1)] = ' '.join(msg.split())[:200]
for path, msg in sorted(first.items()):
    print(f'{path}\t{msg}')
EOF
)
  if [ -z "$new" ]; then
    echo "round $round: compile fails outside target/app-src (stubs/, R or setup); see $log" >&2
    grep -E '^\[ERROR\]' "$log" | head -20 >&2
    exit 1
  fi
  printf '%s\n' "$new" >> "$list"
  echo "round $round: $(printf '%s\n' "$new" | wc -l) files left out ($(( $(date +%s) - start )) s)"
done

total=$(find src/main/java -type f \( -name '*.kt' -o -name '*.java' \) | wc -l)
out=$(grep -vc -e '^#' -e '^[[:space:]]*$' "$list" || true)
echo "compiling: $((total - out)) of $total files; left out: $out (build/left-out.txt)"
