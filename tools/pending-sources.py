#!/usr/bin/env python3
"""Works out pending-sources.txt: compiles (mvn -o compile; first without KSP, which stops at the first
unresolved type, then with it), moves every first-commit file that has an error into the list with the
compiler's first reason, and repeats until the build compiles. With --fresh it starts from an empty list, so files that compile now come back in.
Errors in files that are not the first commit's (new code, stubs/) are printed, never listed: fix those.
Usage: tools/pending-sources.py [--fresh] [maven -D options …]"""
import collections, os, re, shutil, subprocess, sys
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
STAGED = ROOT + '/target/staged-src/'
PEND = ROOT + '/pending-sources.txt'
HEADER = '# First-commit files the build leaves out for now: one path a line, then why (tools/pending-sources.py).\n'
args = sys.argv[1:]
fresh = '--fresh' in args
args = [a for a in args if a != '--fresh']
first = subprocess.run(['git', '-C', ROOT, 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
original = set(subprocess.run(['git', '-C', ROOT, 'ls-tree', '-r', '--name-only', first], capture_output=True, text=True).stdout.split())

def load():
    d = {}
    if not fresh:
        for line in open(PEND):
            if line.startswith('#') or not line.strip(): continue
            p, _, r = line.rstrip('\n').partition(' ')
            d[p] = r.strip()
    return d

def save(d):
    with open(PEND, 'w') as f:
        f.write(HEADER)
        for p in sorted(d): f.write(f'{p}  {d[p]}\n')

def source(path):
    rel = path[len(STAGED):] if path.startswith(STAGED) else None
    for top in ('src/main/java/', 'stubs/'):
        if rel and os.path.exists(f'{ROOT}/{top}{rel}'): return top + rel
    return None

def reason(msgs):
    unresolved = []
    for m in msgs:
        for u in re.findall(r"Unresolved reference '([^']+)'", m) + re.findall(r'symbol: +\w+ (\w+)', m):
            if u not in unresolved: unresolved.append(u)
    if unresolved: return 'unresolved: ' + ', '.join(unresolved[:4]) + (' …' if len(unresolved) > 4 else '')
    return msgs[0][:110]

d = load()
save(d)
shutil.rmtree(ROOT + '/target/generated-sources/ksp', ignore_errors=True)  # stale outputs of left-out classes
ksp = ['-Dksp.skip=true']
for it in range(1, 60):
    r = subprocess.run(['mvn', '-B', '-o', 'compile', '-Dandroid.res.skip=true'] + ksp + args, cwd=ROOT, capture_output=True, text=True)
    out = r.stdout
    errs = collections.defaultdict(list)
    for m in re.finditer(r'^\[ERROR\] file://(\S+?\.kt):\d+:\d+ (.*)$', out, re.M): errs[m.group(1)].append(m.group(2))
    for m in re.finditer(r'^\[ERROR\] (/\S+?\.java):\[\d+,\d+\] (.*)$', out, re.M):
        errs[m.group(1)].append(m.group(2))
    # javac puts 'symbol: class X' on the next line
    for m in re.finditer(r'^\[ERROR\] (/\S+?\.java):\[\d+,\d+\] cannot find symbol\n\s*symbol:\s+(.*)$', out, re.M):
        errs[m.group(1)].append('symbol: ' + m.group(2))
    added, foreign = 0, []
    # without KSP, the classes on a Hilt_ base lack their members: a file using them waits for the KSP pass
    hilt = [os.path.basename(f)[:-3] for f, msgs in errs.items() if any("'Hilt_" in m for m in msgs)]
    for f, msgs in errs.items():
        s = source(f)
        if ksp and s in original and any(re.search(r'\b%s\b' % h, open(f).read()) for h in hilt): continue
        if s in original:
            if s not in d: d[s] = reason(msgs); added += 1
        else: foreign.append((s or f, msgs[:3]))
    save(d)
    print(f'pass {it}: {len(errs)} files with errors, {added} newly left out', flush=True)
    for s, msgs in foreign: print('  not a first-commit file, fix it:', s, msgs)
    if r.returncode == 0:
        if not ksp: break
        ksp = []
        continue
    if added == 0 and ksp:
        # what is left fails only without KSP (the app's Hilt_ base classes, generated code): go on with it
        ksp = []
        continue
    if added == 0:
        open(ROOT + '/target/pending-sources.log', 'w').write(out)
        print('  the build fails and no first-commit file is to blame: see target/pending-sources.log')
        sys.exit(1)
