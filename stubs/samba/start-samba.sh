#!/bin/bash
# Stand-in for the SMB domain controller that NtlmKey's provider checks users against
# (jcifs SmbSession.logon): Debian's samba, listening on 127.0.0.1:445 only, SMB1 allowed
# (jcifs 1.3.17 speaks nothing newer), with one user. Installs samba when missing, writes its
# own smb.conf and keeps pid, lock, state and password files under $DIR, then starts smbd as a
# daemon (a smbd this script started before is stopped first). The user must match the one in
# stubs/src/main/resources/stubs/server/users.properties and NtlmKeyTest.
set -euo pipefail

DIR=${SAMBA_DIR:-/tmp/stubs-samba}
USER_NAME=dave
USER_PASSWORD=ntlm-secret

if ! command -v smbd >/dev/null || ! command -v smbpasswd >/dev/null; then
	# no service may start while the package installs
	created_policy=
	if [ ! -e /usr/sbin/policy-rc.d ]; then
		printf '#!/bin/sh\nexit 101\n' >/usr/sbin/policy-rc.d
		chmod +x /usr/sbin/policy-rc.d
		created_policy=1
	fi
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends samba >/dev/null
	[ -n "$created_policy" ] && rm -f /usr/sbin/policy-rc.d
fi

# the smbd this script started before, if it still runs
pid=$(cat "$DIR/run/smbd.pid" 2>/dev/null || true)
if [ -n "$pid" ] && [ "$(cat "/proc/$pid/comm" 2>/dev/null)" = smbd ]; then
	kill "$pid"
	for _ in $(seq 50); do
		[ -e "/proc/$pid" ] || break
		sleep 0.2
	done
fi
rm -rf "$DIR"
mkdir -p "$DIR"/{private,run,lock,state,cache,ncalrpc,log}
chmod 700 "$DIR/private"

cat >"$DIR/smb.conf" <<EOF
[global]
	workgroup = WORKGROUP
	server role = standalone server
	interfaces = 127.0.0.1
	bind interfaces only = yes
	smb ports = 445
	disable netbios = yes
	server min protocol = NT1
	ntlm auth = yes
	passdb backend = tdbsam:$DIR/private/passdb.tdb
	private dir = $DIR/private
	pid directory = $DIR/run
	lock directory = $DIR/lock
	state directory = $DIR/state
	cache directory = $DIR/cache
	ncalrpc dir = $DIR/ncalrpc
	log file = $DIR/log/%m.log
	load printers = no
	disable spoolss = yes
EOF

id -u "$USER_NAME" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$USER_NAME"
printf '%s\n%s\n' "$USER_PASSWORD" "$USER_PASSWORD" | smbpasswd -c "$DIR/smb.conf" -a -s "$USER_NAME" >/dev/null

smbd -D -s "$DIR/smb.conf"
for _ in $(seq 100); do
	if (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then
		echo "samba listening on 127.0.0.1:445 (user $USER_NAME)"
		exit 0
	fi
	sleep 0.2
done
echo "samba did not start; see $DIR/log" >&2
exit 1
