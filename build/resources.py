#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs, compiles the resources with Debian's aapt,
pins the app's ids to the committed R.java, and writes the libraries' R classes and Robolectric's
test_config.properties. Run by Maven from the project root."""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/example/trackitall/R.java')

# aapt2-only syntax in the AARs, rewritten for aapt 1
REWRITES = [
    (re.compile(r'<id name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
    (re.compile(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>'), r'<item type="dimen" name="\1">\2</item>'),
    (re.compile(r'(<attr) format="[^"]*" (name="android:[^"]+")'), r'\1 \2'),
    (re.compile(r'(<attr name="android:[^"]+") format="[^"]*"'), r'\1'),
    (re.compile(r'@id/'), '@+id/'),
]
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def unpack_aars():
    aars = []
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        out = aar[:-4]
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as j:
                    j.extractall(classes)
        aars.append(out)
    macros = {}
    for out in aars:
        for f in glob.glob(os.path.join(out, 'res', 'values*', '*.xml')):
            for name, value in MACRO.findall(open(f, encoding='utf-8').read()):
                macros[name] = value.strip()
    for out in aars:
        for f in glob.glob(os.path.join(out, 'res', '*', '*.xml')):
            text = open(f, encoding='utf-8').read()
            new = MACRO.sub('', text)
            for _ in range(3):
                new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], new)
            for pattern, repl in REWRITES:
                if '/values' in f and pattern.pattern == '@id/':
                    continue
                new = pattern.sub(repl, new)
            if new != text:
                open(f, 'w', encoding='utf-8').write(new)
    return aars


def committed_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static int (\w+) = (-?\d+);', line)
        if m:
            ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff
    return ids


def defined_resources():
    """(type, field name) of every resource that src/main/res defines, and the ids that only @+id makes."""
    found, plus_ids = set(), set()
    for f in glob.glob(os.path.join(RES, '*', '*')):
        folder = os.path.basename(os.path.dirname(f)).split('-')[0]
        name = os.path.basename(f).split('.')[0]
        text = open(f, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
        plus_ids.update(re.findall(r'@\+id/(\w+)', text))
        if folder != 'values':
            found.add((folder, name))
            continue
        for tag, attrs in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|item|plurals|bool|integer)\s([^>]*)>', text):
            m = re.search(r'name="([^"]+)"', attrs)
            t = re.search(r'type="([^"]+)"', attrs)
            if not m or (tag == 'item' and not t):
                continue
            kind = t.group(1) if tag == 'item' else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            found.add((kind, m.group(1).replace('.', '_')))
    return found, plus_ids


def style_names():
    names = {}
    for f in glob.glob(os.path.join(RES, 'values*', '*.xml')):
        for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
            names[n.replace('.', '_')] = n
    return names


def write_public(ids, gen):
    found, plus_ids = defined_resources()
    styles = style_names()
    values = os.path.join(gen, 'values')
    os.makedirs(values, exist_ok=True)
    pinned, extra_ids = {}, []
    for (kind, field), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == 'id' and field in plus_ids and (kind, field) not in found:
            extra_ids.append(field)
        elif (kind, field) not in found:
            continue
        pinned[(kind, field)] = value
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for field in extra_ids:
            out.write(f'  <item type="id" name="{field}"/>\n')
        for (kind, field), value in pinned.items():
            name = styles.get(field, field) if kind == 'style' else field
            out.write(f'  <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
        out.write('</resources>\n')
    return pinned


def read_symbols(path):
    symbols = []
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return symbols


def write_library_r(aars, app_symbols, out_dir):
    values = {(kind, name): (jtype, value) for jtype, kind, name, value in app_symbols}
    for aar in aars:
        r_txt, manifest = os.path.join(aar, 'R.txt'), os.path.join(aar, 'AndroidManifest.xml')
        if not os.path.exists(r_txt) or not os.path.exists(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        kinds = {}
        for jtype, kind, name, _ in read_symbols(r_txt):
            if (kind, name) in values:
                kinds.setdefault(kind, []).append((name, *values[(kind, name)]))
        path = os.path.join(out_dir, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as out:
            out.write(f'package {package};\n\npublic final class R {{\n')
            for kind, fields in sorted(kinds.items()):
                out.write(f'  public static final class {kind} {{\n')
                for name, jtype, value in fields:
                    out.write(f'    public static {jtype} {name} = {value};\n')
                out.write('  }\n')
            out.write('}\n')


PDFJS = 'pdfjs-dist@3.11.174'


def copy_pdfjs():
    """pdf.js for the preview page assets/pdfjs/web/viewer.html: installed from npm, copied into the
    assets (git ignores the copies)."""
    out = os.path.join(ASSETS, 'pdfjs', 'build')
    names = ['pdf.min.js', 'pdf.worker.min.js']
    if all(os.path.exists(os.path.join(out, n)) for n in names):
        return
    npm = os.path.join(T, 'npm')
    subprocess.run(['npm', 'install', '--prefix', npm, '--no-save', '--no-package-lock', '--omit=optional',
                    '--no-audit', '--no-fund', PDFJS], check=True)
    os.makedirs(out, exist_ok=True)
    for n in names:
        shutil.copy(os.path.join(npm, 'node_modules', 'pdfjs-dist', 'legacy', 'build', n), out)


def main():
    copy_pdfjs()
    aars = unpack_aars()
    gen = os.path.join(T, 'res-public')
    shutil.rmtree(gen, ignore_errors=True)
    ids = committed_ids()
    pinned = write_public(ids, gen)
    framework = os.path.join(T, 'android-all-14.jar')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', MANIFEST, '-S', gen, '-S', RES]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, 'res')):
            cmd += ['-S', os.path.join(aar, 'res')]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    r_dir = os.path.join(T, 'aapt-r')
    os.makedirs(r_dir, exist_ok=True)
    cmd += ['-I', framework, '-m', '-J', r_dir, '--output-text-symbols', T, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    symbols = read_symbols(os.path.join(T, 'R.txt'))
    app = {(kind, name): int(value, 16) for jtype, kind, name, value in symbols if jtype == 'int'}
    wrong = [f'{kind}/{name}: R.java 0x{value:08x}, aapt {app.get((kind, name), 0):#010x}'
             for (kind, name), value in pinned.items() if app.get((kind, name)) != value]
    if wrong:
        sys.exit('Resource ids differ from R.java:\n' + '\n'.join(wrong))
    out_dir = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(out_dir, ignore_errors=True)
    write_library_r(aars, symbols, out_dir)
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as out:
        out.write(f'android_merged_manifest={MANIFEST}\nandroid_resource_apk={os.path.join(T, "resources.ap_")}\n')


if __name__ == '__main__':
    main()
