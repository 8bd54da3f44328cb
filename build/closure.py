#!/usr/bin/env python3
"""Finds the sources that compile, and keeps the pom's compiler excludes and the README's
"Left out of the build" section in step with them.

javac runs over every source (no source path, so nothing is read implicitly); each file with an
error is left out and the rest compiled again, until a round has no error. What remains is closed:
nothing in it names a class that is left out. Run after `mvn generate-sources` (which puts the AAR
classes, Retrofit 1 and the R sources in target/):  python3 build/closure.py
"""
import collections, os, re, subprocess, sys, tempfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
roots = [os.path.join(base, 'src/main/java'), os.path.join(base, 'stubs/java')]
generated = os.path.join(base, 'target/generated-sources/r')


def sources(root):
    for d, _, names in os.walk(root):
        for n in names:
            if n.endswith('.java'):
                yield os.path.join(d, n)


def classpath():
    out = os.path.join(base, 'target/closure-cp.txt')
    subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + out,
                    '-Dmdep.includeScope=compile'], cwd=base, check=True, stdout=subprocess.DEVNULL)
    jars = [p for p in open(out).read().strip().split(':') if p.endswith('.jar')]
    return ':'.join([os.path.join(base, 'target/classes')] + jars)


def compile_round(files, cp, tmp):
    listing = os.path.join(tmp, 'files.txt')
    with open(listing, 'w') as f:
        f.write('\n'.join(files))
    empty = os.path.join(tmp, 'empty')
    os.makedirs(empty, exist_ok=True)
    run = subprocess.run(['javac', '--release', '8', '-nowarn', '-proc:none', '-Xmaxerrs', '1000000',
                          '-encoding', 'UTF-8', '-implicit:none', '-sourcepath', empty, '-cp', cp,
                          '-d', os.path.join(tmp, 'out'), '@' + listing],
                         capture_output=True, text=True)
    errors = collections.defaultdict(set)
    current = None
    for line in run.stderr.splitlines():
        m = re.match(r'^(/\S+\.java):\d+: error: (.*)$', line)
        if m:
            current = m.group(1)
            errors[current]
            p = re.match(r'package (\S+) does not exist', m.group(2))
            if p:
                errors[current].add(p.group(1) + '.*')
            continue
        m = re.match(r'^\s+symbol:\s+class (\S+)', line)
        if m and current:
            errors[current].add(m.group(1))
    if run.returncode != 0 and not errors:
        sys.exit(run.stderr)
    return errors


def main():
    cp = classpath()
    own = sorted(f for r in roots for f in sources(r))
    fixed = sorted(sources(generated))
    left = set()
    missing = collections.defaultdict(set)
    with tempfile.TemporaryDirectory() as tmp:
        while True:
            errors = compile_round([f for f in own if f not in left] + fixed, cp, tmp)
            bad = {f for f in errors if f not in fixed}
            if set(errors) - bad:
                sys.exit('generated R sources fail: %s' % sorted(set(errors) - bad))
            if not bad:
                break
            for f in bad:
                missing[f] |= errors[f]
            left |= bad
            print('round: %d left out' % len(left), file=sys.stderr)

    # Whole folders where every file is left out, else single files.
    by_dir = collections.defaultdict(list)
    for f in own:
        by_dir[os.path.dirname(f)].append(f)
    patterns = []
    for d in sorted(by_dir):
        out = [f for f in by_dir[d] if f in left]
        if not out:
            continue
        root = next(r for r in roots if d == r or d.startswith(r + '/'))
        rel = os.path.relpath(d, root)
        names = sorted({n for f in out for n in missing[f]})
        if len(out) == len(by_dir[d]):
            patterns.append((rel + '/*.java', names, len(out)))
        else:
            for f in sorted(out):
                patterns.append((os.path.relpath(f, root), sorted(missing[f]), 1))

    pom = os.path.join(base, 'pom.xml')
    text = open(pom).read()
    body = ''.join('            <exclude>%s</exclude>\n' % p for p, _, _ in patterns)
    text = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)',
                  lambda m: m.group(1) + body.rstrip('\n') + m.group(3), text, flags=re.S)
    open(pom, 'w').write(text)

    lines = []
    for p, names, n in patterns:
        what = ', '.join(names) if names else 'classes of other left-out files'
        lines.append('- `%s`%s: %s' % (p, ' (%d files)' % n if n > 1 else '', what))
    readme = os.path.join(base, 'README.md')
    text = open(readme).read()
    text = re.sub(r'(<!-- left-out -->\n)(.*?)(<!-- /left-out -->)',
                  lambda m: m.group(1) + ''.join(l + '\n' for l in lines) + m.group(3), text, flags=re.S)
    open(readme, 'w').write(text)
    print('%d of %d sources compile; %d left out' % (len(own) - len(left), len(own), len(left)))


main()
