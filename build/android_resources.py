#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources).

- unpacks every AAR listed in target/aars-main.txt: its classes (classes.jar, libs/*.jar) into
  target/classes, and those of the test-only AARs (target/aars-test.txt) into target/test-classes;
- rewrites the three aapt2-only forms in the AARs' resources that Debian's aapt v1 rejects;
- runs aapt over the app's resources and the AARs' resources: R.java for the app, R.txt, and the
  resource APK that Robolectric loads;
- writes an R class for every library package, holding the symbols of its R.txt with the app's values;
- writes Robolectric's com/android/tools/test_config.properties.
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.rendatra.video.downloader'


def read_list(path):
    if not os.path.exists(path):
        return []
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p.endswith('.aar')]


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith('/') and not name.startswith('META-INF/'):
                z.extract(name, dest)


def unpack(aar, unpacked, classes):
    name = os.path.basename(aar)[:-len('.aar')]
    out = os.path.join(unpacked, name)
    stamp = os.path.join(out, '.done')
    if not os.path.exists(stamp):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_resources(os.path.join(out, 'res'))
        open(stamp, 'w').close()
    copied = os.path.join(out, '.copied')
    if not os.path.exists(copied):
        libs = os.path.join(out, 'libs')
        jars = [os.path.join(out, 'classes.jar')]
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, classes)
        open(copied, 'w').close()
    return out


def fix_resources(res):
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        for xml in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, xml)
            if not xml.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            new = text
            if folder.startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr ([^>]*?)format="[^"]*"([^>]*?name="android:)', r'<attr \1\2', new)
                new = re.sub(r'(<attr [^>]*?name="android:[^"]*"[^>]*?)\s*format="[^"]*"', r'\1', new)
            elif folder.startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def manifest_package(folder):
    with open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def symbols(path):
    """(type, name) -> the whole R.txt line, in file order."""
    result = {}
    with open(path) as f:
        for line in f:
            parts = line.split(' ', 3)
            if len(parts) == 4:
                result[(parts[1], parts[2])] = line.rstrip('\n')
    return result


def write_r(package, wanted, values, gen):
    by_type = {}
    for key in wanted:
        if key in values:
            by_type.setdefault(key[0], []).append(values[key])
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append('    public static final class %s {' % rtype)
        for line in by_type[rtype]:
            kind, _, name, value = line.split(' ', 3)
            if kind == 'int[]':
                lines.append('        public static int[] %s = %s;' % (name, value))
            else:
                lines.append('        public static int %s = %s;' % (name, value))
        lines.append('    }')
    lines.append('}')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    base = sys.argv[1]
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    test_classes = os.path.join(target, 'test-classes')
    unpacked = os.path.join(target, 'aar')
    gen = os.path.join(target, 'generated-sources', 'r')
    symbols_dir = os.path.join(target, 'r-symbols')
    for d in (classes, test_classes, unpacked, gen, symbols_dir, os.path.join(target, 'tmp')):
        os.makedirs(d, exist_ok=True)

    main_aars = read_list(os.path.join(target, 'aars-main.txt'))
    libraries = [unpack(aar, unpacked, classes) for aar in main_aars]
    for aar in read_list(os.path.join(target, 'aars-test.txt')):
        if aar not in main_aars:
            unpack(aar, unpacked, test_classes)

    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
               '-S', os.path.join(base, 'src', 'main', 'res')]
    for lib in libraries:
        if os.path.isdir(os.path.join(lib, 'res')):
            command += ['-S', os.path.join(lib, 'res')]
    command += ['-J', gen, '--output-text-symbols', symbols_dir, '-F', apk]
    subprocess.run(command, check=True)

    values = symbols(os.path.join(symbols_dir, 'R.txt'))
    packages = {}
    for lib in libraries:
        r_txt = os.path.join(lib, 'R.txt')
        if os.path.exists(r_txt):
            packages.setdefault(manifest_package(lib), set()).update(symbols(r_txt))
    for package, wanted in packages.items():
        if package != APP_PACKAGE:
            write_r(package, sorted(wanted), values, gen)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))


if __name__ == '__main__':
    main()
