#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt into target/zgzyyb.ap_.
# Every resource written in src/main/res keeps the number that the first commit's R.java gives it:
# a copy of res gets a public.xml made from R.java for each resource that exists, and every id of R.java.
set -eu
cd "$(dirname "$0")"
R=src/main/java/com/cyrano/zgzyyb/R.java
dir=${RES_OUT:-target}
out=$dir/res
rm -rf "$out"; mkdir -p "$dir"; cp -r src/main/res "$out"
num() { sed -n "/class $1 {/,/}/p" "$R" | sed -n "s/.* $2 = \(0x[0-9a-f]*\);/\1/p"; }
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	for f in "$out"/*/*.*; do
		d=$(basename "$(dirname "$f")"); t=${d%%-*}; n=$(basename "$f"); n=${n%%.*}
		[ "$t" = values ] && continue
		id=$(num "$t" "$n")
		if [ -n "$id" ]; then echo "	<public type=\"$t\" name=\"$n\" id=\"$id\"/>"; fi
	done | sort -u
	for t in string color dimen style bool integer attr; do
		cat "$out"/values/*.xml | grep -oE "<($t|item type=\"$t\"|declare-styleable|attr)[^>]* name=\"[A-Za-z0-9_.]+\"" | grep -E "^<($t|item type=\"$t\")" | sed 's/.*name="\([^"]*\)"/\1/' | sort -u | while read -r n; do
			id=$(num "$t" "${n//./_}")
			if [ -n "$id" ]; then echo "	<public type=\"$t\" name=\"$n\" id=\"$id\"/>"; fi
		done
	done
	sed -n '/class id {/,/}/p' "$R" | sed -n 's/.* \([A-Za-z0-9_]*\) = \(0x[0-9a-f]*\);/\1 \2/p' | while read -r n id; do
		echo "	<item type=\"id\" name=\"$n\"/>"
		echo "	<public type=\"id\" name=\"$n\" id=\"$id\"/>"
	done
	echo '</resources>'
} > "$out/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$out" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F "$dir/zgzyyb.ap_"
