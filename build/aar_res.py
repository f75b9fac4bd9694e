#!/usr/bin/env python3
"""Extracts each AAR's res/ for Debian's aapt (Android 10) and rewrites what that aapt refuses.

Called by build/prepare.sh:  aar_res.py --out DIR --android-all JAR --framework APK --app-res DIR AAR...
Writes into DIR:
  <aar-name>/res        rewritten resources of each AAR
  res-dirs.txt          the res dirs to pass to aapt (-S), in priority order
  packages.txt          each AAR's package (from its AndroidManifest.xml), for --extra-packages
  ext/                  sources of an "extension" framework apk: API 30+ attrs/colours that
                        framework-res.apk lacks, with their real ids from android-all's android.R
  rtxt-ids/res          ids listed in some AAR's R.txt but defined in no res/
Rewrites: <id name=x/> -> <item type="id" name="x"/>; <macro> values inlined at @macro/ uses;
format dropped from <attr name="android:X" format=...>; <dimen>30%</dimen> -> fraction item;
@id/ -> @+id/ outside values (forward references).
"""
import argparse, os, re, shutil, subprocess, zipfile

ap = argparse.ArgumentParser()
ap.add_argument('--out', required=True)
ap.add_argument('--android-all', required=True)
ap.add_argument('--framework', required=True)
ap.add_argument('--app-res', required=True)
ap.add_argument('aars', nargs='*')
a = ap.parse_args()

shutil.rmtree(a.out, ignore_errors=True)
os.makedirs(a.out)

# Libraries whose resources should win over the ones they build on (Gradle puts direct deps first).
FIRST = ('material-', 'exoplayer-ui-', 'lottie-', 'constraintlayout-', 'appcompat-')


def rank(path):
    name = os.path.basename(path)
    for i, p in enumerate(FIRST):
        if name.startswith(p):
            return (i, name)
    return (len(FIRST), name)


res_dirs, packages, rtxt_ids = [], [], set()
for aar in sorted(a.aars, key=rank):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(a.out, name)
    with zipfile.ZipFile(aar) as z:
        for m in z.namelist():
            if (m.startswith('res/') and not m.endswith('/')) or m in ('AndroidManifest.xml', 'R.txt'):
                z.extract(m, dest)
    man = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
    pkg = re.search(r'package="([^"]+)"', man).group(1)
    if pkg not in packages:
        packages.append(pkg)
    rtxt = os.path.join(dest, 'R.txt')
    if os.path.exists(rtxt):
        for line in open(rtxt, encoding='utf-8'):
            p = line.split()
            if len(p) >= 3 and p[1] == 'id':
                rtxt_ids.add(p[2])
    if os.path.isdir(os.path.join(dest, 'res')):
        res_dirs.append(os.path.join(dest, 'res'))


def xml_files(res):
    for d, _, fs in os.walk(res):
        for f in fs:
            if f.endswith('.xml'):
                yield os.path.join(d, f)


# Macros (values <macro name="m">v</macro>) of every library, inlined where used.
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
macros = {}
for res in res_dirs:
    for f in xml_files(res):
        if '/values' in f:
            for m in MACRO.finditer(open(f, encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()

ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)')
ANDROID_ATTR_FMT = re.compile(r'<attr\s+(?:format="[^"]*"\s+)?(name="android:[^"]+")(?:\s+format="[^"]*")?')
PERCENT_DIMEN = re.compile(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%)\s*</dimen>')
MACRO_REF = re.compile(r'@macro/([\w.]+)')

all_text = []
for res in res_dirs:
    for f in xml_files(res):
        s = open(f, encoding='utf-8').read()
        t = MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), s)
        if '/values' in f:
            t = MACRO.sub('', t)
            t = ID_TAG.sub(r'<item type="id" name="\1"/>', t)
            t = ANDROID_ATTR_FMT.sub(r'<attr \1', t)
            t = PERCENT_DIMEN.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        else:
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)
        all_text.append(t)
for f in xml_files(a.app_res) if os.path.isdir(a.app_res) else []:
    all_text.append(open(f, encoding='utf-8').read())
text = '\n'.join(all_text)

# Ids in R.txt that no res/ defines (e.g. customview-poolingcontainer): classes read them at run time.
defined = set(re.findall(r'@\+id/([\w.]+)', text))
defined |= set(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', text))
defined |= set(re.findall(r'<item\s+name="([^"]+)"\s+type="id"', text))
missing_ids = sorted(rtxt_ids - defined)
if missing_ids:
    d = os.path.join(a.out, 'rtxt-ids', 'res', 'values')
    os.makedirs(d)
    with open(os.path.join(d, 'ids.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join('  <item type="id" name="%s"/>\n' % i for i in missing_ids))
    res_dirs.append(os.path.dirname(d))

# Framework resources referenced but absent from Debian's framework-res.apk (API 30+).
refs = set()
for t, n in re.findall(r'@android:(\w+)/([\w.]+)', text):
    refs.add((t, n))
for n in re.findall(r'\?android:(?:attr/)?([\w.]+)', text):
    refs.add(('attr', n))
for n in re.findall(r'\bandroid:(\w+)\s*=', text):
    refs.add(('attr', n))
for n in re.findall(r'name="android:(\w+)"', text):
    refs.add(('attr', n))
dump = subprocess.run(['aapt', 'dump', 'resources', a.framework], capture_output=True, text=True).stdout
have = set(re.findall(r'spec resource 0x[0-9a-f]+ android:(\w+)/([\w.]+):', dump))
KINDS = {'attr', 'color', 'dimen', 'style', 'bool', 'integer'}
need = {}
for t, n in refs - have:
    if t in KINDS:
        need.setdefault(t, set()).add(n)
ids = {}
for t in need:
    out = subprocess.run(['javap', '-constants', '-cp', a.android_all, 'android.R$' + t],
                         capture_output=True, text=True).stdout
    for n, v in re.findall(r'public static final int (\w+) = (-?\d+);', out):
        ids[(t, n)] = int(v) & 0xffffffff
ext = os.path.join(a.out, 'ext')
os.makedirs(os.path.join(ext, 'res', 'values'))
open(os.path.join(ext, 'AndroidManifest.xml'), 'w').write(
    '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
pub, defs = [], []
for t in sorted(need):
    for n in sorted(need[t]):
        v = ids.get((t, n.replace('.', '_')))
        if v is None:
            continue
        pub.append('  <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v))
        defs.append({
            'attr': '  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n',
            'color': '  <color name="%s">#ff000000</color>\n',
            'dimen': '  <dimen name="%s">0dp</dimen>\n',
            'style': '  <style name="%s"/>\n',
            'bool': '  <bool name="%s">false</bool>\n',
            'integer': '  <integer name="%s">0</integer>\n',
        }[t] % n)
open(os.path.join(ext, 'res', 'values', 'public.xml'), 'w').write('<resources>\n%s</resources>\n' % ''.join(pub))
open(os.path.join(ext, 'res', 'values', 'values.xml'), 'w').write('<resources>\n%s</resources>\n' % ''.join(defs))

open(os.path.join(a.out, 'res-dirs.txt'), 'w').write(''.join(d + '\n' for d in res_dirs))
open(os.path.join(a.out, 'packages.txt'), 'w').write(''.join(p + '\n' for p in packages))
print('aar_res: %d res dirs, %d packages, %d R.txt-only ids, %d framework extensions'
      % (len(res_dirs), len(packages), len(missing_ids), len(pub)))
